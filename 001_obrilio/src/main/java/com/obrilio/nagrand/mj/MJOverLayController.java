/*
 * Keeps Android views that implement OverlayCell placed over a map. Each cell's geographic
 * coordinate is turned into a screen point, and the view is shown only when that point lies inside
 * the container's current bounds and the cell's floor id matches mFloorId. Cells are tracked
 * through weak references in a synchronized list. Attaching and detaching views runs on the
 * main-thread handler, while full refresh and removeAll walk the list on a private HandlerThread.
 * Every placement and visibility change is posted to the cell view itself. init() must set the
 * container before cells are added or removed, and after destory() or finalization refreshes do
 * nothing.
 */
package com.obrilio.nagrand.mj;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.view.MapView;
import com.obrilio.nagrand.view.overlay.OverlayCell;
import com.obrilio.nagrand.view.overlay.OverlayController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class MJOverLayController implements OverlayController<ViewGroup> {

    private static String TAG = MJOverLayController.class.getSimpleName();
    /**
     * Entries come from getReference, so lookups match by cell equality. Entries whose cell has
     * been collected leave the list only during refresh().
     */
    private final List<WeakReference<OverlayCell>> cells;

    /**
     * A value of -1 means no floor is selected, and then every cell is hidden by the visibility
     * checks. A new value takes effect at the next refresh.
     */
    public long mFloorId = -1l;
    private ViewGroup container;
    private MapView mapView;
    private final Handler handler;
    private Rect screenRect;
    private Handler threadHandler;
    private HandlerThread handlerThread;
    /**
     * Volatile so that a false value written by destory() or finalize() is seen by callers of
     * refresh on any thread.
     */
    private volatile boolean isActive = false;

    /**
     * View changes go through the main-thread handler, while the full refresh walks the cell list
     * on a separate handler thread. The list is synchronized, and each walk over it holds its lock.
     */
    public MJOverLayController(MapView mapView) {
        this.cells = Collections.synchronizedList(new ArrayList<WeakReference<OverlayCell>>());
        this.mapView = mapView;
        handler = new Handler(Looper.getMainLooper());
        handlerThread = new HandlerThread("handlerThread");
        isActive = true;
        // The thread must be started before getLooper(); on an unstarted HandlerThread,
        // getLooper() returns null.
        handlerThread.start();
        threadHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Positions a single cell. The early checks run on the calling thread, and the list lookup and
     * projection run on the main thread. An untracked cell is handed to add(), which registers and
     * attaches it.
     */
    public void refresh(final OverlayCell cell) {
        if (cell == null || container == null) {
            return;
        }

        if (mapView.checkInitializing()) {
            return;
        }

        if (!isActive) {
            return;
        }

        handler.post(new Runnable() {

            @Override
            public void run() {

                WeakReference<OverlayCell> reference = getReference(cell);
                // getReference builds a fresh wrapper, and contains() still finds an existing
                // entry because the wrapper's equals compares the referents.
                if (!cells.contains(reference)) {
                    add(cell);
                    return;
                }

                double[] geoCoordinate = cell.getGeoCoordinate();
                if (geoCoordinate == null) {
                    cell.position(null);
                    return;
                }

                Types.Point point = mapView.converToScreenCoordinate(geoCoordinate[0], geoCoordinate[1]);
                if (point == null) {
                    cell.position(null);
                    return;
                }

                if (cell instanceof View) {
                    final View cellView = (View) cell;
                    final boolean isContains = MJOverLayController.this.getScreenRect().contains((int) point.x, (int) point.y);

                    cellView.post(new Runnable() {

                        @Override
                        public void run() {
                            // Example: with mFloorId 12, a cell whose getFloorId() is 12 and a
                            // point inside the container, the cell is placed at the point and made
                            // visible. With mFloorId -1, it is made invisible whatever its
                            // position.
                            if (isContains && mFloorId != -1l && mFloorId == cell.getFloorId()) {
                                cell.position(new double[]{point.x, point.y});
                                cellView.setVisibility(View.VISIBLE);
                            } else {
                                cellView.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }

        });

    }

    /**
     * Full pass on the worker thread. It is skipped while the map is initializing, after
     * destory(), or before init().
     */
    @Override
    public void refresh() {
        if (mapView.checkInitializing()) {
            return;
        }

        if (!isActive) {
            return;
        }

        if (container == null) {
            return;
        }

        threadHandler.post(new Runnable() {

            @Override
            public void run() {

                // These are checked again on the worker thread, because state can change between
                // posting and running.
                if (container == null || mapView == null || mapView.getPtr() == null) {
                    return;
                }

                // Iterating a Collections.synchronizedList requires holding its lock by hand;
                // holding it also blocks add and remove calls from other threads for the whole
                // pass.
                synchronized (cells) {
                    for (Iterator<WeakReference<OverlayCell>> iterator = cells.iterator(); iterator.hasNext(); ) {
                        WeakReference<OverlayCell> weak_cell = iterator.next();

                        final OverlayCell cell = weak_cell.get();

                        if (null == cell) {
                            // Removing through the iterator avoids
                            // ConcurrentModificationException.
                            iterator.remove();
                            continue;
                        }

                        double[] geoCoordinate = cell.getGeoCoordinate();
                        if (geoCoordinate == null) {
                            cell.position(null);
                            continue;
                        }

                        Types.Point point = mapView.converToScreenCoordinate(geoCoordinate[0], geoCoordinate[1]);
                        if (point == null) {
                            cell.position(null);
                            continue;
                        }

                        if (cell instanceof View) {
                            final View cellView = (View) cell;
                            // Container bounds are read on the worker thread, and only the
                            // visibility decision moves to the view's thread.
                            final boolean isContains = MJOverLayController.this.getScreenRect().contains((int) point.x, (int) point.y);

                            cellView.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (isContains && mFloorId != -1l && mFloorId == cell.getFloorId()) {
                                        cell.position(new double[]{point.x, point.y});
                                        cellView.setVisibility(View.VISIBLE);
                                    } else {
                                        cellView.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                        }

                    }
                }

            }

        });

    }

    /**
     * Stops refresh calls at once. quitSafely lets messages already due on the worker run, while
     * later posts to threadHandler are dropped.
     */
    @Override
    public void destory() {
        isActive = false;
        handlerThread.quitSafely();
    }

    /**
     * Only stores the id; call refresh() to re-show or hide cells for the new floor.
     */
    public void setFloorId(long floorId) {
        this.mFloorId = floorId;
    }

    /**
     * Returns -1 for a non-View cell, a cell without a coordinate, or a coordinate that cannot be
     * projected, and 0 otherwise. A cell that fails projection is still tracked, because it is
     * listed before the conversion.
     */
    @Override
    public int add(final OverlayCell cell) {

        if (cell instanceof View) {
        } else {
            return -1;
        }
        double[] geoCoordinate = cell.getGeoCoordinate();

        if (geoCoordinate == null) {
            cell.position(null);
            return -1;
        }

        WeakReference<OverlayCell> reference = getReference(cell);
        // Guards against duplicate entries when the same cell is added twice.
        if (!cells.contains(reference)) {
            cells.add(reference);
        }

        final Types.Point point = mapView.converToScreenCoordinate(geoCoordinate[0], geoCoordinate[1]);

        if (point == null) {
            cell.position(null);
            return -1;
        }

        final View cellView = (View) cell;

        // The bounds test is made on the calling thread, but mFloorId is read later, when the
        // main-thread runnable runs.
        final boolean isContains = getScreenRect().contains((int) point.x, (int) point.y);

        handler.post(new Runnable() {

            @Override
            public void run() {

                // Removing first means a view already in the container is re-added rather than
                // rejected for having a parent. Every tracked cell is attached, so a cell of another
                // floor can be shown by a later refresh (which posts to the view).
                container.removeView(cellView);
                container.addView(cellView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Positioning goes through cellView.post, so it runs as a later message after the
                // view is attached.
                if (isContains && mFloorId != -1l && mFloorId == cell.getFloorId()) {
                    cellView.post(new Runnable() {

                        @Override
                        public void run() {
                            cell.position(new double[]{point.x, point.y});
                            cellView.setVisibility(View.VISIBLE);
                        }
                    });

                } else {
                    cellView.setVisibility(View.INVISIBLE);
                }
            }

        });

        return 0;
    }

    /**
     * Returns -1 for a non-View or untracked cell. List removal is immediate, while detaching from
     * the container waits for the main thread.
     */
    @Override
    public int remove(final OverlayCell cell) {

        if (cell instanceof View) {
        } else {
            return -1;
        }

        WeakReference<OverlayCell> reference = getReference(cell);
        if (!cells.contains(reference)) {
            return -1;
        }

        cells.remove(reference);

        handler.post(new Runnable() {

            @Override
            public void run() {
                container.removeView((View) cell);
            }
        });
        return 0;
    }

    /**
     * Asynchronous: 0 is returned before anything is removed, and the detach of each cell is
     * queued again on the main thread.
     */
    @Override
    public int removeAll() {

        threadHandler.post(new Runnable() {

            @Override
            public void run() {

                if (cells.size() == 0) {
                    return;
                }
                synchronized (cells) {
                    for (Iterator<WeakReference<OverlayCell>> iterator = cells.iterator(); iterator.hasNext(); ) {
                        WeakReference<OverlayCell> weak_cell = iterator.next();

                        final OverlayCell cell = weak_cell.get();

                        // Cleared references are skipped here, not removed, so they stay in the
                        // list until the next refresh().
                        if (cell == null) {
                            continue;
                        }

                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (cell instanceof View) {
                                    container.removeView((View) cell);
                                }
                            }
                        });

                        iterator.remove();
                    }
                }

            }
        });

        return 0;
    }

    /**
     * Walks the list on the calling thread. GONE keeps cells tracked and attached, and a later
     * refresh sets each one back to VISIBLE or INVISIBLE.
     */
    public void hideAll() {
        if (cells.size() == 0) {
            return;
        }

        synchronized (cells) {
            for (Iterator<WeakReference<OverlayCell>> iterator = cells.iterator(); iterator.hasNext(); ) {
                WeakReference<OverlayCell> weak_cell = iterator.next();

                final OverlayCell cell = weak_cell.get();
                if (cell == null) {
                    continue;
                }

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (cell instanceof View) {
                            ((View) cell).setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        isActive = false;
        // Quitting is queued on the worker itself, so work already posted there runs first.
        threadHandler.post(new Runnable() {

            @Override
            public void run() {
                handlerThread.quit();
            }
        });
    }

    // Wraps the cell so that references to the same cell compare equal in the list
    private WeakReference<OverlayCell> getReference(OverlayCell cell) {
        return new WeakReference<OverlayCell>(cell) {

            @Override
            public int hashCode() {
                // The hash follows the referent so that equal cells hash alike; once the cell is
                // cleared, the wrapper falls back to its identity hash.
                return get() == null ? super.hashCode() : get().hashCode();
            }

            @Override
            public boolean equals(Object o) {
                // A cleared reference equals nothing, not even itself, so contains and remove
                // cannot find it.
                if (get() == null) {
                    return false;
                }

                if (!(o instanceof WeakReference)) {
                    return false;
                }

                @SuppressWarnings("unchecked") final WeakReference<OverlayCell> other = (WeakReference<OverlayCell>) o;
                return get().equals(other.get());
            }
        };
    }

    @Override
    public void init(ViewGroup container) {
        // A transparent background lets the map beneath show through around the cells.
        this.container = container;
        this.container.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Bounds are read on each use, so a container laid out or resized later is judged by its
     * current bounds; this needs init() to have set the container.
     */
    private Rect getScreenRect() {
        screenRect = new Rect(container.getLeft(), container.getTop(), container.getRight(), container.getBottom());
        return screenRect;
    }
}

/*
 * Places Android views over a map so that each one sits at the screen point of its geographic
 * coordinate and shows only for the current floor. Cells are kept as weak references in a list
 * that is read and changed only by tasks on a private background HandlerThread. Each public
 * operation posts one such task, which then posts the actual view changes to the main looper. init
 * must run before add or refresh, since both use the container.
 */
package com.obrilio.nagrand.view.overlay;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.view.MapView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NativeOverlayController implements OverlayController<ViewGroup> {

    private static String TAG = NativeOverlayController.class.getName();

    private ViewGroup container;

    /**
     * Read and changed only inside tasks on the background thread, so no lock guards it; entries
     * whose cell was collected are pruned by refresh.
     */
    private final List<WeakReference<OverlayCell>> cells;

    /**
     * Taken from the container bounds on the first refresh that reaches the background task and
     * then reused as it is.
     */
    private Rect screenRect;

    private MapView mapView;

    /**
     * Compared with each cell's floor id; while it stays -1 refresh hides every cell.
     */
    public long mFloorId = -1;

    private final Handler mainHandler;

    /**
     * Volatile because it is written on the caller's thread and read by refresh before any task is
     * posted.
     */
    private volatile boolean isActive = false;


    private HandlerThread handlerThread;
    private Handler threadHandler;


    public NativeOverlayController(MapView mapView) {
        cells = new ArrayList<>();

        this.mapView = mapView;

        mainHandler = new Handler(Looper.getMainLooper());

        handlerThread = new HandlerThread("handlerThread");
        isActive = true;
        handlerThread.start();
        threadHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void refresh() {
        // Returns before posting anything while the map is still initializing or after destory.
        if(mapView.checkInitializing() || !isActive) {
            return;
        }

        assert container != null;

        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the background thread, because the state may change between
                // posting and running.
                if (container == null || mapView == null || mapView.getPtr() == null) {
                    return;
                }

                if (screenRect == null) {
                    screenRect = new Rect(container.getLeft(), container.getTop(), container.getRight(), container.getBottom());
                }

                WeakReference<OverlayCell> weak_cell;
                OverlayCell cell;
                for (Iterator<WeakReference<OverlayCell>> it = cells.iterator(); it.hasNext(); ) {
                    weak_cell = it.next();
                    cell = weak_cell.get();
                    if (cell == null) {
                        // weakreference released
                        it.remove();
                        continue;
                    }

                    final double[] geoCoordinate = cell.getGeoCoordinate();
                    // Passes the first two elements of the cell's coordinate array; a null result
                    // skips the cell, so its view keeps its last visibility and position.
                    final Types.Point point = mapView.converToScreenCoordinate(geoCoordinate[0], geoCoordinate[1]);
                    if (point == null) {
                        continue;
                    }

                    //判断点是否在点部，否则会导致显示异常
                    final View view = (View) cell;

                    // The casts truncate and Rect.contains excludes the right and bottom edges:
                    // with a rect of (0, 0, 1080, 1920), a point at x = 1079.9 counts as x = 1079
                    // and is inside, while x = 1080 is outside.
                    final boolean isContains = screenRect.contains((int) point.x, (int)point.y);
                    // Copies the loop variable into a final local so the main-thread task keeps
                    // this cell after cell is reassigned.
                    final OverlayCell currentCell = cell;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // mFloorId is read when this task runs on the main thread, not when it
                            // was posted.
                            if (isContains && mFloorId != -1 && mFloorId == currentCell.getFloorId()) {
                                view.setVisibility(View.VISIBLE);
                                currentCell.position(new double[]{point.x, point.y});
                            } else {
                                view.setVisibility(View.INVISIBLE);
                            }
                        }
                    });

                }
            }
        });
    }

    @Override
    public void destory() {
        // As finalize: refresh queues no more work and the thread quits after the queued tasks.
        isActive = false;
        handlerThread.quitSafely();
    }

    @Override
    public void setFloorId(long floorId) {
        mFloorId = floorId;
    }

    /**
     * Hides every cell's view without detaching it; the next refresh shows the cells of the
     * current floor again.
     */
    @Override
    public void hideAll() {
        // Views stay attached and the list is not changed.
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<OverlayCell> reference : cells) {
                    final OverlayCell cell = reference.get();
                    if (cell == null) {
                        continue;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((View) cell).setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        });
    }

    @Override
    public int add(final OverlayCell cell) {
        // Returns -1 at once for a cell that is not a View; otherwise it returns 0 before the
        // background task has run.
        if (!(cell instanceof View)) {
            return -1;
        }
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                WeakReference<OverlayCell> reference = getReference(cell);
                // A wrapper whose cell equals one already listed matches it through the equals of
                // getReference, so a repeated add does nothing.
                if (cells.contains(reference)) {
                    return;
                }

                cells.add(reference);
                final View view = (View) cell;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view is attached invisible; the refresh that follows decides whether
                        // it shows and where.
                        container.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        view.setVisibility(View.INVISIBLE);
                        refresh();
                    }
                });

            }
        });
        return 0;
    }

    @Override
    public int remove(final OverlayCell cell) {
        if (!(cell instanceof View)) {
            return -1;
        }

        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                WeakReference<OverlayCell> reference = getReference(cell);
                // A cell that is not listed, or whose listed reference was cleared, leaves the
                // container untouched.
                if (!cells.contains(reference)) {
                    return;
                }

                cells.remove(reference);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView((View) cell);
                    }
                });
            }
        });
        return 0;
    }

    @Override
    public int removeAll() {
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                if(cells.size() == 0){
                    return;
                }
                for(Iterator<WeakReference<OverlayCell>> iterator = cells.iterator(); iterator.hasNext();){
                    final OverlayCell cell = iterator.next().get();
                    // A cleared reference is skipped without removal, so it stays listed until a
                    // refresh prunes it.
                    if(cell == null){
                        continue;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(cell instanceof View){
                                container.removeView((View) cell);
                            }
                        }
                    });

                    iterator.remove();
                }

            }
        });
        return 0;
    }

    @Override
    protected void finalize() throws Throwable {
        isActive = false;
        // quit runs as a queued task, so tasks posted before it still run, and anything queued
        // after it is dropped.
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                handlerThread.quit();
            }
        });
    }

    /**
     * The wrapper compares and hashes by its cell, so lookups done with a fresh wrapper find the
     * listed one. A cleared wrapper equals nothing and falls back to the identity hash.
     */
    private WeakReference<OverlayCell> getReference(final OverlayCell cell) {
        return new WeakReference<OverlayCell>(cell) {
            @Override
            public int hashCode() {
                if (get() == null) {
                    return super.hashCode();
                }

                return get().hashCode();
            }

            @Override
            public boolean equals(Object o) {
                if (get() == null) {
                    return false;
                }
                if (!(o instanceof WeakReference)) {
                    return false;
                }

                WeakReference<OverlayCell> other = (WeakReference<OverlayCell>) o;
                return get().equals(other.get());
            }
        };
    }

    @Override
    public void init(ViewGroup container) {
        // Must run before add, whose main-thread task calls addView on this container.
        this.container = container;

        this.container.setBackgroundColor(Color.TRANSPARENT);
    }
}

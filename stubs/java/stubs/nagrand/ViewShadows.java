/*
 * Keeps a map view's camera and layer state in Java objects registered with Natives, so that the
 * engine's native calls can be answered without drawing anything. A MapState holds the centre,
 * metres per pixel, rotation and skew, and converts between map metres and screen pixels; each
 * setter re-clamps the scale and skew to the limits set so far. A fit asked for before
 * MapView_surfaceChanged gives the view a size is kept and applied on resize, and a zoom made
 * before then drops it. MapView_drawPlanarGraph records the plan, fits the camera to its Frame
 * layer (or to every feature when there is none), and fires the load and drawing-layer events at
 * once on the caller's thread. Hit tests and key searches walk the drawn plan's layers, top first,
 * with JTS covers and property matching. Colour, style, level and visibility changes go into the
 * Look kept per layer address.
 */
package stubs.nagrand;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.Surface;

import com.obrilio.nagrand.core.EventAlloc;
import com.obrilio.nagrand.core.Types;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-ins for the natives of com.obrilio.nagrand.view (the engine's map view and its layers):
 * view.MapView, view.layer.Layer and FeatureLayer, view.util.CoordinateOffset. Nothing is drawn.
 * The map view keeps a camera (centre in map metres, metres per pixel, rotation, skew, view size)
 * that moves, zooms, rotates and skews as asked and answers the getters, the screen/map
 * conversions and the hit tests. A layer is a Node (name, features as items) with its look (colours,
 * styles, levels, visibility) kept beside it.
 */
public class ViewShadows {

    /** Metres per pixel at zoom level 0 of the Web Mercator tile pyramid. */
    static final double LEVEL0 = 156543.03392;

    static final double INCH = 0.0254;

    /** MapView.LoadStatus, MapViewStatus and LayerDrawingStatus codes. */
    static final int LOAD_BEGIN = 0, LOAD_PROCESS = 1, LOAD_END = 2;
    static final int INITIALIZED = 1, DRAWING = 2, PAUSING = 3;
    static final int DATA_PREPARE = 2, DATA_COMPLETE = 3;

    /** A layer's look: what a renderer would show of its features, by feature id. */
    public static class Look {
        public volatile boolean visible = true;
        public final Set<Long> hidden = Collections.synchronizedSet(new HashSet<Long>());
        public final Map<Long, Integer> colors = new ConcurrentHashMap<>();
        public final Map<Long, Long> styles = new ConcurrentHashMap<>();
        public final Map<Long, Integer> levels = new ConcurrentHashMap<>();
        public volatile long offset;

        void reset(long id) {
            colors.remove(id);
            styles.remove(id);
        }
    }

    static final Map<Long, Look> LOOKS = new ConcurrentHashMap<>();

    /** The look of the layer at that address. */
    public static Look look(long layer) {
        return LOOKS.computeIfAbsent(layer, k -> new Look());
    }

    /** A coordinate offset: the centre of the features it was made from, and a height. */
    public static class Offset {
        double x, y, height;
    }

    /** The map view: its camera, the drawn plan, the added layers and the registered events. */
    public static class MapState {
        public final String name;
        public int width, height;
        public double cx, cy, mpp = 1, rotation, skew;
        public float dpi;
        public float minAngle = 0, maxAngle = 60;
        public int minLevel, maxLevel;
        public float minScale, maxScale;
        public boolean running;
        public int status = INITIALIZED;
        public long plan;
        public final List<Long> layers = new ArrayList<>();
        public final Set<Long> facilityFilter = new LinkedHashSet<>();
        Envelope pendingFit;
        double pendingRatio;
        EventAlloc loadStatus, statusChanged, drawingLayer;

        MapState(String name) {
            this.name = name;
            dpi = Resources.getSystem().getDisplayMetrics().densityDpi;
        }

        /** A positive rotation is a camera bearing: it turns the map counter-clockwise on screen. */
        synchronized double[] toScreen(double x, double y) {
            double u = (x - cx) / mpp, v = -(y - cy) / mpp;
            double r = -Math.toRadians(rotation);
            double su = u * Math.cos(r) - v * Math.sin(r);
            double sv = (u * Math.sin(r) + v * Math.cos(r)) * Math.cos(Math.toRadians(skew));
            return new double[]{width / 2.0 + su, height / 2.0 + sv};
        }

        synchronized double[] toWorld(double sx, double sy) {
            double su = sx - width / 2.0, sv = (sy - height / 2.0) / Math.cos(Math.toRadians(skew));
            double r = -Math.toRadians(rotation);
            double u = su * Math.cos(r) + sv * Math.sin(r);
            double v = -su * Math.sin(r) + sv * Math.cos(r);
            return new double[]{cx + u * mpp, cy - v * mpp};
        }

        /** Moves the map so that the map point shows at the screen point. */
        synchronized void pin(double[] world, double sx, double sy) {
            double[] s = toScreen(world[0], world[1]);
            double[] c = toWorld(width / 2.0 + s[0] - sx, height / 2.0 + s[1] - sy);
            cx = c[0];
            cy = c[1];
        }

        /** Centres on the rectangle and scales it to fill ratio of the view (once it has a size, unless a zoom came first). */
        synchronized void fit(Envelope envelope, double ratio) {
            if (envelope == null || envelope.isNull()) {
                return;
            }
            cx = envelope.centre().x;
            cy = envelope.centre().y;
            ratio = ratio > 0 ? ratio : 1;
            if (width <= 0 || height <= 0) {
                pendingFit = envelope;
                pendingRatio = ratio;
                return;
            }
            scaleToFit(envelope, ratio);
        }

        /** Scales the rectangle to fill ratio of the sized view, leaving the centre where it is. */
        synchronized void scaleToFit(Envelope envelope, double ratio) {
            pendingFit = null;
            double fit = Math.max(envelope.getWidth() / (width * ratio), envelope.getHeight() / (height * ratio));
            if (fit > 0) {
                mpp = fit;
            }
            clamp();
        }

        synchronized void resize(int w, int h) {
            width = w;
            height = h;
            if (pendingFit != null) {
                // The waiting fit sets the scale only: a move made after it keeps its centre.
                scaleToFit(pendingFit, pendingRatio);
            }
        }

        /** The map scale's denominator (1 : scale) on this screen. */
        synchronized double scale() {
            return mpp * dpi / INCH;
        }

        synchronized void setScale(double scale) {
            if (scale > 0) {
                mpp = scale * INCH / dpi;
            }
        }

        /** Keeps the scale within the scale and zoom-level limits that are set, the skew within its angles. */
        synchronized void clamp() {
            if (maxScale > 0 && scale() > maxScale) {
                setScale(maxScale);
            }
            if (minScale > 0 && scale() < minScale) {
                setScale(minScale);
            }
            if (maxLevel > 0) {
                mpp = Math.max(mpp, LEVEL0 / Math.pow(2, maxLevel));
            }
            if (minLevel > 0) {
                mpp = Math.min(mpp, LEVEL0 / Math.pow(2, minLevel));
            }
            skew = Math.max(minAngle, Math.min(Math.min(maxAngle, 85), skew));
        }

        synchronized void rotateTo(double x, double y, double angle) {
            double[] anchor = toWorld(x, y);
            rotation = ((angle % 360) + 360) % 360;
            pin(anchor, x, y);
        }

        /** Changes the status, giving the old one back (or -1 when it did not change). */
        synchronized int status(int next) {
            int old = status;
            status = next;
            return old == next ? -1 : old;
        }

        Node planNode() {
            return plan == 0 ? null : Natives.<Node>get(plan);
        }

        /** The drawn plan's layers, top (last drawn) first. */
        List<Long> planLayers() {
            Node node = planNode();
            List<Long> result = node == null ? new ArrayList<Long>() : new ArrayList<>(node.items);
            Collections.reverse(result);
            return result;
        }

        long planLayer(String name) {
            for (long layer : planLayers()) {
                Node node = Natives.get(layer);
                if (node != null && Objects.equals(name, node.name)) {
                    return layer;
                }
            }
            return 0;
        }
    }

    static MapState map(long ptr) {
        return ptr == 0 ? null : Natives.<MapState>get(ptr);
    }

    static Node node(long address) {
        return Natives.get(address);
    }

    /** Whether the feature's property key equals the Value at that address (numbers by value). */
    static boolean matches(long feature, String key, long value) {
        Node property = node(DataShadows.element(feature, key));
        Node wanted = node(value);
        if (property == null || wanted == null || property.value == null) {
            return false;
        }
        if (property.value instanceof Number && wanted.value instanceof Number) {
            return property.getDouble() == wanted.getDouble();
        }
        return Objects.equals(property.getString(), wanted.getString());
    }

    static List<Long> findAll(long layer, String key, long value) {
        List<Long> result = new ArrayList<>();
        for (long feature : DataShadows.features(layer)) {
            if (matches(feature, key, value)) {
                result.add(feature);
            }
        }
        return result;
    }

    static long[] array(List<Long> list) {
        long[] result = new long[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    static Envelope envelope(List<Long> features) {
        Envelope envelope = new Envelope();
        for (long feature : features) {
            Geometry geometry = DataShadows.geometry(feature);
            if (geometry != null) {
                envelope.expandToInclude(geometry.getEnvelopeInternal());
            }
        }
        return envelope;
    }

    static long offset(Envelope envelope) {
        Offset offset = new Offset();
        if (!envelope.isNull()) {
            offset.x = envelope.centre().x;
            offset.y = envelope.centre().y;
        }
        return Natives.put(offset);
    }

    static void fire(EventAlloc event, Object... args) {
        if (event != null) {
            event.call(args);
        }
    }

    static void fireStatus(long ptr, MapState map, int next) {
        int old = map.status(next);
        if (old >= 0) {
            fire(map.statusChanged, ptr, old, next);
        }
    }

    /** MapView is a SurfaceView: its shadow is Robolectric's SurfaceView shadow with the natives added. */
    @Implements(className = "com.obrilio.nagrand.view.MapView", isInAndroidSdk = false)
    public static class ShadowMapView extends ShadowSurfaceView {
        @Implementation
        protected static long new_MapView(String name, Surface surface, AssetManager assets) {
            return Natives.put(new MapState(name));
        }

        @Implementation
        protected static void MapView_surfaceChanged(long pmap_view, int width, int height) {
            MapState map = map(pmap_view);
            if (map != null) {
                map.resize(width, height);
            }
        }

        /** Centres and fits the camera on the plan's Frame (all its features without one). */
        @Implementation
        protected static long MapView_drawPlanarGraph(long pmap_view, long planarGraph, float ratio, double angle) {
            MapState map = map(pmap_view);
            Node plan = node(planarGraph);
            if (map == null || plan == null) {
                return 0;
            }
            fire(map.loadStatus, 0, LOAD_BEGIN);
            List<Long> frame = new ArrayList<>();
            List<Long> all = new ArrayList<>();
            for (long layer : plan.items) {
                Node node = node(layer);
                all.addAll(DataShadows.features(layer));
                if (node != null && "Frame".equals(node.name)) {
                    frame.addAll(DataShadows.features(layer));
                }
            }
            Envelope envelope = envelope(frame.isEmpty() ? all : frame);
            synchronized (map) {
                map.plan = planarGraph;
                map.layers.clear();
                map.rotation = ((angle % 360) + 360) % 360;
                map.fit(envelope, ratio);
            }
            int count = plan.items.size();
            for (int i = 0; i < count; i++) {
                long layer = plan.items.get(i);
                fire(map.drawingLayer, pmap_view, layer, DATA_PREPARE);
                fire(map.drawingLayer, pmap_view, layer, DATA_COMPLETE);
                if (i < count - 1) {
                    fire(map.loadStatus, (i + 1) * 100 / count, LOAD_PROCESS);
                }
            }
            fire(map.loadStatus, 100, LOAD_END);
            return offset(envelope);
        }

        @Implementation
        protected static void MapView_addLayer(long pmap_view, long layer) {
            MapState map = map(pmap_view);
            if (map != null && layer != 0) {
                synchronized (map) {
                    if (!map.layers.contains(layer)) {
                        map.layers.add(layer);
                    }
                }
            }
        }

        @Implementation
        protected static void MapView_removeLayer(long pmap_view, long layer) {
            MapState map = map(pmap_view);
            if (map != null) {
                synchronized (map) {
                    map.layers.remove(layer);
                }
            }
        }

        /** An added layer of that name, else the drawn plan's; 0 when there is none. */
        @Implementation
        protected static void nGetLayer(long pmap_view, String layerName, EventAlloc eventAlloc) {
            MapState map = map(pmap_view);
            long found = 0;
            if (map != null) {
                synchronized (map) {
                    for (long layer : map.layers) {
                        Node node = node(layer);
                        if (found == 0 && node != null && layerName.equals(node.name)) {
                            found = layer;
                        }
                    }
                }
                if (found == 0) {
                    found = map.planLayer(layerName);
                }
            }
            fire(eventAlloc, found);
        }

        /** The map follows the finger: what was dx, dy from the centre comes to the centre. */
        @Implementation
        protected static void nMove(long pmap_view, double dx, double dy, boolean need_animator, int duration) {
            MapState map = map(pmap_view);
            if (map != null) {
                synchronized (map) {
                    map.pin(map.toWorld(map.width / 2.0, map.height / 2.0), map.width / 2.0 + dx, map.height / 2.0 + dy);
                }
            }
        }

        /** z above 1 zooms in (fewer metres per pixel), about the centre. */
        @Implementation
        protected static void nZoom(long pmap_view, double z, boolean need_animator, int duration) {
            MapState map = map(pmap_view);
            if (map != null && z > 0) {
                synchronized (map) {
                    map.pendingFit = null;
                    map.mpp /= z;
                    map.clamp();
                }
            }
        }

        @Implementation
        protected static void nRotate(long pmap_view, double x, double y, double a, boolean need_animator, int duration) {
            MapState map = map(pmap_view);
            if (map != null) {
                synchronized (map) {
                    map.rotateTo(x, y, map.rotation + a);
                }
            }
        }

        @Implementation
        protected static void nRotateByNorth(long pmap_view, double x, double y, double a) {
            MapState map = map(pmap_view);
            if (map != null) {
                map.rotateTo(x, y, a);
            }
        }

        @Implementation
        protected static void nSkew(long pmap_view, double angle, boolean need_animator, int duration) {
            MapState map = map(pmap_view);
            if (map != null) {
                synchronized (map) {
                    map.skew += angle;
                    map.clamp();
                }
            }
        }

        @Implementation
        protected static void nSkewToAngle(long pmap_view, double a) {
            MapState map = map(pmap_view);
            if (map != null) {
                synchronized (map) {
                    map.skew = a;
                    map.clamp();
                }
            }
        }

        @Implementation
        protected static double nGetSkew(long pmap_view) {
            MapState map = map(pmap_view);
            return map == null ? 0 : map.skew;
        }

        @Implementation
        protected static void nSetMaxAngle(long pmap_view, float maxAngle) {
            MapState map = map(pmap_view);
            if (map != null) {
                synchronized (map) {
                    map.maxAngle = maxAngle;
                    map.clamp();
                }
            }
        }

        @Implementation
        protected static void nSetMinAngle(long pmap_view, float minAngle) {
            MapState map = map(pmap_view);
            if (map != null) {
                synchronized (map) {
                    map.minAngle = minAngle;
                    map.clamp();
                }
            }
        }

        /** The Web Mercator zoom level whose resolution is nearest the camera's. */
        @Implementation
        protected static int nGetZoomLevel(long pmap_view) {
            MapState map = map(pmap_view);
            return map == null ? 0 : (int) Math.round(Math.log(LEVEL0 / map.mpp) / Math.log(2));
        }

        @Implementation
        protected static void nSetMaxZoomLevel(long pmap_view, int level) {
            MapState map = map(pmap_view);
            if (map != null) {
                synchronized (map) {
                    map.maxLevel = level;
                    map.clamp();
                }
            }
        }

        @Implementation
        protected static void nSetMinZoomLevel(long pmap_view, int level) {
            MapState map = map(pmap_view);
            if (map != null) {
                synchronized (map) {
                    map.minLevel = level;
                    map.clamp();
                }
            }
        }

        @Implementation
        protected static double nGetRotate(long pmap_view) {
            MapState map = map(pmap_view);
            return map == null ? 0 : map.rotation;
        }

        @Implementation
        protected static float nGetPixelLengthFromRealDistance(long pmap_view, float realDistance) {
            MapState map = map(pmap_view);
            return map == null ? 0 : (float) (realDistance / map.mpp);
        }

        @Implementation
        protected static void MapView_start(long pmap_view) {
            MapState map = map(pmap_view);
            if (map != null) {
                map.running = true;
                fireStatus(pmap_view, map, DRAWING);
            }
        }

        @Implementation
        protected static void MapView_stop(long pmap_view) {
            MapState map = map(pmap_view);
            if (map != null) {
                map.running = false;
                fireStatus(pmap_view, map, PAUSING);
            }
        }

        @Implementation
        protected static void nOnResume(long pmap_view) {
            MapState map = map(pmap_view);
            if (map != null && map.running) {
                fireStatus(pmap_view, map, DRAWING);
            }
        }

        @Implementation
        protected static void nOnPause(long pmap_view) {
            MapState map = map(pmap_view);
            if (map != null) {
                fireStatus(pmap_view, map, PAUSING);
            }
        }

        @Implementation
        protected static void nAddFacilityCollisionDetectionFilter(long pmap_view, long id) {
            MapState map = map(pmap_view);
            if (map != null) {
                synchronized (map) {
                    map.facilityFilter.add(id);
                }
            }
        }

        @Implementation
        protected static void nClearFacilityCollisionDetectionFilter(long pmap_view) {
            MapState map = map(pmap_view);
            if (map != null) {
                synchronized (map) {
                    map.facilityFilter.clear();
                }
            }
        }

        @Implementation
        protected static void MapView_statusChanged(long pmap_view, EventAlloc eventAlloc) {
            MapState map = map(pmap_view);
            if (map != null) {
                map.statusChanged = eventAlloc;
            }
        }

        @Implementation
        protected static void nLoadStatus(long pmap_view, EventAlloc eventAlloc) {
            MapState map = map(pmap_view);
            if (map != null) {
                map.loadStatus = eventAlloc;
            }
        }

        @Implementation
        protected static void nDrawingLayer(long pmap_view, EventAlloc eventAlloc) {
            MapState map = map(pmap_view);
            if (map != null) {
                map.drawingLayer = eventAlloc;
            }
        }

        /** Runs the task at once, on the caller's thread. */
        @Implementation
        protected static void MapView_post(long pmap_view, EventAlloc eventAlloc) {
            if (map(pmap_view) != null) {
                eventAlloc.call(new Object[0]);
            }
        }

        /** The top feature of the drawn plan under the screen point. */
        @Implementation
        protected static long nSearchByPoint(long pmap_view, float x, float y) {
            List<Long> hits = hits(pmap_view, x, y);
            return hits.isEmpty() ? 0 : hits.get(0);
        }

        @Implementation
        protected static long[] nSearchsByPoint(long pmap_view, float x, float y) {
            return array(hits(pmap_view, x, y));
        }

        static List<Long> hits(long pmap_view, float x, float y) {
            List<Long> hits = new ArrayList<>();
            MapState map = map(pmap_view);
            if (map == null) {
                return hits;
            }
            double[] world = map.toWorld(x, y);
            Point point = GeosShadows.FACTORY.createPoint(new com.vividsolutions.jts.geom.Coordinate(world[0], world[1]));
            for (long layer : map.planLayers()) {
                for (long feature : DataShadows.features(layer)) {
                    Geometry geometry = DataShadows.geometry(feature);
                    if (geometry != null && geometry.covers(point)) {
                        hits.add(feature);
                    }
                }
            }
            return hits;
        }

        /** The drawn plan's features in the named layer (every layer for no name) whose key has the value. */
        @Implementation
        protected static long[] nSearchFeatureByKey(long pmap_view, String layername, String key, long keyValue) {
            MapState map = map(pmap_view);
            List<Long> result = new ArrayList<>();
            if (map != null) {
                for (long layer : map.planLayers()) {
                    Node node = node(layer);
                    if (layername == null || layername.isEmpty() || (node != null && layername.equals(node.name))) {
                        result.addAll(findAll(layer, key, keyValue));
                    }
                }
            }
            return array(result);
        }

        @Implementation
        protected static long nSearchById(long pmap_view, long id) {
            MapState map = map(pmap_view);
            if (map != null) {
                for (long layer : map.planLayers()) {
                    long feature = DataShadows.find(layer, id);
                    if (feature != 0) {
                        return feature;
                    }
                }
            }
            return 0;
        }

        @Implementation
        protected static void nVisibleLayerFeature(long pmap_view, String layername, String key, long keyValue, boolean isVisible) {
            MapState map = map(pmap_view);
            if (map != null) {
                ShadowFeatureLayer.nVisibleRenderable(map.planLayer(layername), key, keyValue, isVisible);
            }
        }

        @Implementation
        protected static void nVisibleLayerAllFeature(long pmap_view, String layername, boolean isVisible) {
            MapState map = map(pmap_view);
            if (map != null) {
                ShadowFeatureLayer.nVisibleAllRenderable(map.planLayer(layername), isVisible);
            }
        }

        @Implementation
        protected static void nSetRenderableColor(long pmap_view, String layername, long id, int color) {
            MapState map = map(pmap_view);
            if (map != null) {
                ShadowFeatureLayer.nSetRenderableColor(map.planLayer(layername), id, color);
            }
        }

        @Implementation
        protected static void nSetRenderableColors(long pmap_view, String layername, long[] ids, int color) {
            for (long id : ids) {
                nSetRenderableColor(pmap_view, layername, id, color);
            }
        }

        @Implementation
        protected static void nResetOriginStyle(long pmap_view, String layername, long id) {
            MapState map = map(pmap_view);
            if (map != null) {
                ShadowFeatureLayer.nResetOriginStyle(map.planLayer(layername), id);
            }
        }

        @Implementation
        protected static void nResetOriginStylebyValue(long pmap_view, String layername, String key, long keyValue) {
            MapState map = map(pmap_view);
            if (map != null) {
                ShadowFeatureLayer.nResetOriginStylebyValue(map.planLayer(layername), key, keyValue);
            }
        }

        @Implementation
        protected static void nUpdateRenderable(long pmap_view, String layername, long id, long styleId) {
            MapState map = map(pmap_view);
            if (map != null) {
                ShadowFeatureLayer.nUpdateRenderableStyle(map.planLayer(layername), id, styleId);
            }
        }

        @Implementation
        protected static void nUpdateRenderableStylebyValue(long pmap_view, String layername, String key, long keyValue, long styleId) {
            MapState map = map(pmap_view);
            if (map != null) {
                ShadowFeatureLayer.nUpdateRenderableStylebyValue(map.planLayer(layername), key, keyValue, styleId);
            }
        }

        /** Centres on the feature's geometry. */
        @Implementation
        protected static void nMoveToFeature(long pmap_view, long feature, boolean withanimation, int duration) {
            MapState map = map(pmap_view);
            Envelope envelope = envelope(Collections.singletonList(feature));
            if (map != null && !envelope.isNull()) {
                synchronized (map) {
                    map.cx = envelope.centre().x;
                    map.cy = envelope.centre().y;
                }
            }
        }

        @Implementation
        protected static void nMoveToRect(long pmap_view, double upperLeftCornerX, double upperLeftCornerY,
                                          double lowerRightCornerX, double lowerRightCornerY,
                                          boolean withanimation, int duration) {
            MapState map = map(pmap_view);
            if (map != null) {
                map.fit(new Envelope(upperLeftCornerX, lowerRightCornerX, upperLeftCornerY, lowerRightCornerY), 1);
            }
        }

        @Implementation
        protected static void nMoveToPoint(long pmap_view, double x, double y, double z, boolean withanimation, int duration) {
            MapState map = map(pmap_view);
            if (map != null) {
                synchronized (map) {
                    map.cx = x;
                    map.cy = y;
                }
            }
        }

        @Implementation
        protected static void nInitRect(long pmap_view, double left, double top, double right, double bottom, float ratio) {
            MapState map = map(pmap_view);
            if (map != null) {
                map.fit(new Envelope(left, right, top, bottom), ratio);
            }
        }

        @Implementation
        protected static void nSetMaxScale(long pmap_view, float scale) {
            MapState map = map(pmap_view);
            if (map != null) {
                synchronized (map) {
                    map.maxScale = scale;
                    map.clamp();
                }
            }
        }

        @Implementation
        protected static void nSetMinScale(long pmap_view, float scale) {
            MapState map = map(pmap_view);
            if (map != null) {
                synchronized (map) {
                    map.minScale = scale;
                    map.clamp();
                }
            }
        }

        @Implementation
        protected static float nGetCurrentScale(long pmap_view) {
            MapState map = map(pmap_view);
            return map == null ? 0 : (float) map.scale();
        }

        @Implementation
        protected static float nGetMaxScale(long pmap_view) {
            MapState map = map(pmap_view);
            return map == null ? 0 : map.maxScale;
        }

        @Implementation
        protected static float nGetMinScale(long pmap_view) {
            MapState map = map(pmap_view);
            return map == null ? 0 : map.minScale;
        }

        @Implementation
        protected static void nZoomToScale(long pmap_view, double scale) {
            MapState map = map(pmap_view);
            if (map != null) {
                synchronized (map) {
                    map.pendingFit = null;
                    map.setScale(scale);
                    map.clamp();
                }
            }
        }

        @Implementation
        protected static Types.Point MapView_converToScreenCoordinate(long pmap_view, double lon, double lat) {
            MapState map = map(pmap_view);
            if (map == null) {
                return null;
            }
            double[] screen = map.toScreen(lon, lat);
            return new Types.Point(screen[0], screen[1]);
        }

        @Implementation
        protected static Types.Point MapView_converToWorldCoordinate(long pmap_view, double x, double y) {
            MapState map = map(pmap_view);
            if (map == null) {
                return null;
            }
            double[] world = map.toWorld(x, y);
            return new Types.Point(world[0], world[1]);
        }
    }

    @Implements(className = "com.obrilio.nagrand.view.layer.Layer", isInAndroidSdk = false)
    public static class ShadowLayer {
        @Implementation
        protected static long upcast(long ptrAddress) {
            return ptrAddress;
        }

        @Implementation
        protected static long new_Layer(String name) {
            Node layer = new Node();
            layer.name = name;
            return Natives.put(layer);
        }

        @Implementation
        protected static String nGetName(long p) {
            Node layer = node(p);
            return layer == null ? null : layer.name;
        }
    }

    @Implements(className = "com.obrilio.nagrand.view.layer.FeatureLayer", isInAndroidSdk = false)
    public static class ShadowFeatureLayer {
        @Implementation
        protected static long upcast(long ptrAddress) {
            return ptrAddress;
        }

        /** A layer named after the collection, holding its features. */
        @Implementation
        protected static long nNew(long p) {
            Node layer = new Node();
            Node collection = node(p);
            if (collection != null) {
                layer.name = collection.name;
                layer.items.addAll(collection.items);
            }
            return Natives.put(layer);
        }

        @Implementation
        protected static long nNewByName(String name) {
            return ShadowLayer.new_Layer(name);
        }

        @Implementation
        protected static void nSetCoordinateOffset(long p, long coordinateOffset) {
            if (p != 0) {
                look(p).offset = coordinateOffset;
            }
        }

        @Implementation
        protected static void nAddFeature(long p, long feature) {
            Node layer = node(p);
            if (layer != null && feature != 0) {
                synchronized (layer) {
                    layer.items.add(feature);
                }
            }
        }

        @Implementation
        protected static void nAddFeatures(long p, long featureCollection) {
            Node layer = node(p);
            Node collection = node(featureCollection);
            if (layer != null && collection != null) {
                synchronized (layer) {
                    layer.items.addAll(collection.items);
                }
            }
        }

        @Implementation
        protected static void nClearFeatures(long p) {
            Node layer = node(p);
            if (layer != null) {
                synchronized (layer) {
                    layer.items.clear();
                }
                Look look = look(p);
                look.hidden.clear();
                look.colors.clear();
                look.styles.clear();
                look.levels.clear();
            }
        }

        @Implementation
        protected static void nVisibleRenderable(long p, String key, long value, boolean isVisible) {
            if (p == 0) {
                return;
            }
            Look look = look(p);
            for (long feature : findAll(p, key, value)) {
                if (isVisible) {
                    look.hidden.remove(DataShadows.featureId(feature));
                } else {
                    look.hidden.add(DataShadows.featureId(feature));
                }
            }
        }

        @Implementation
        protected static void nVisibleAllRenderable(long p, boolean isVisible) {
            if (p != 0) {
                Look look = look(p);
                look.visible = isVisible;
                look.hidden.clear();
            }
        }

        /** True when the layer has a feature of that id. */
        @Implementation
        protected static boolean nSetRenderableColor(long p, long id, int color) {
            if (DataShadows.find(p, id) == 0) {
                return false;
            }
            look(p).colors.put(id, color);
            return true;
        }

        @Implementation
        protected static boolean nResetOriginStyle(long p, long id) {
            if (DataShadows.find(p, id) == 0) {
                return false;
            }
            look(p).reset(id);
            return true;
        }

        @Implementation
        protected static boolean nResetOriginStylebyValue(long p, String key, long value) {
            List<Long> found = findAll(p, key, value);
            for (long feature : found) {
                look(p).reset(DataShadows.featureId(feature));
            }
            return !found.isEmpty();
        }

        @Implementation
        protected static void nUpdateRenderableStyle(long p, long id, long styleId) {
            if (DataShadows.find(p, id) != 0) {
                look(p).styles.put(id, styleId);
            }
        }

        @Implementation
        protected static void nUpdateRenderableStylebyValue(long p, String key, long value, long styleId) {
            for (long feature : findAll(p, key, value)) {
                look(p).styles.put(DataShadows.featureId(feature), styleId);
            }
        }

        @Implementation
        protected static long[] nSearchFeature(long p, String key, long value) {
            return array(findAll(p, key, value));
        }

        @Implementation
        protected static boolean nSetRenderableLevel(long p, long id, int level) {
            if (DataShadows.find(p, id) == 0) {
                return false;
            }
            look(p).levels.put(id, level);
            return true;
        }

        @Implementation
        protected static boolean nSetRenderableLevelByValue(long p, String key, long value, int level) {
            List<Long> found = findAll(p, key, value);
            for (long feature : found) {
                look(p).levels.put(DataShadows.featureId(feature), level);
            }
            return !found.isEmpty();
        }
    }

    @Implements(className = "com.obrilio.nagrand.view.util.CoordinateOffset", isInAndroidSdk = false)
    public static class ShadowCoordinateOffset {
        @Implementation
        protected static long upcast(long ptrAddress) {
            return ptrAddress;
        }

        /** The offset of a collection: the centre of its features. */
        @Implementation
        protected static long nNew(long ptrAddress) {
            return offset(envelope(DataShadows.features(ptrAddress)));
        }

        @Implementation
        protected static void nSetHeightOffset(long ptrAddress, double height) {
            Offset offset = Natives.get(ptrAddress);
            if (offset != null) {
                offset.height = height;
            }
        }

        @Implementation
        protected static com.obrilio.nagrand.geos.Coordinate nGetCenter(long ptrAddress) {
            Offset offset = Natives.get(ptrAddress);
            return offset == null ? null : new com.obrilio.nagrand.geos.Coordinate(offset.x, offset.y, offset.height);
        }
    }
}

/*
 * Simulates positioning by replaying the points of a computed navigation route as location
 * updates. It registers as a navigation listener on an attached LBSManager. When navigation
 * completes, it fetches route points spaced by length and, once started, a Timer steps through
 * them every interval milliseconds, sending MOVE updates through the inherited filter and
 * listener. start needs a prior attchLBSManager, and reset clears the route so the next navigation
 * result is used.
 */
package com.obrilio.nagrand.easyapi;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.data.BasicElement;
import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.data.MapElement;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.geos.GeometryFactory;
import com.obrilio.nagrand.geos.Point;
import com.obrilio.nagrand.navigate.CoordinateInfo;
import com.obrilio.nagrand.navigate.NavigateManager;
import com.obrilio.nagrand.position.Location;
import com.obrilio.nagrand.position.PositioningManager;

import java.util.Timer;
import java.util.TimerTask;

public class MockPositionManager extends PositioningManager<Location> implements LBSManager.OnNavigationListener{

    /**
     * Shared counter: each new instance takes the current value as its element id and increments
     * it.
     */
    public static long location_id = 122;
    private LBSManager lbsManager;
    private volatile boolean isStart = false;
    private CoordinateInfo[] coordinateInfos;
    private volatile int coordinateInfoIndex = 0;
    /**
     * Spacing passed to getSimulationLocationPoint when the route is fetched, so changing it
     * affects only routes fetched later; interval is the tick period in milliseconds.
     */
    private float length = 2F;
    private long interval = 1000L;
    private Timer timer;
    private Location oldLocation = null;
    private Location newLocation = null;
    /**
     * A single element and pair of Location objects are reused on every tick, not allocated per
     * point.
     */
    private MapElement element = new MapElement();

    public MockPositionManager() {
        // Built on a null native pointer; the locations here come from the timer, not from the
        // superclass.
        super(Ptr.NULLPTR);
        element.addElement("id",new BasicElement(location_id++));
        newLocation = new Location();
        oldLocation = new Location();
    }

    /**
     * Moves the navigation subscription from any previous LBSManager to this one. The first
     * attach creates the Timer, which stopLocationLoop cancels; a later attach keeps it.
     */
    public void attchLBSManager(LBSManager lbsManager){
        if(this.lbsManager != null){
            this.lbsManager.removeOnNavigationListener(this);
        }
        if(timer == null)
            timer = new Timer();
        this.lbsManager = lbsManager;
        this.lbsManager.addOnNavigationListener(this);
    }

    public void setSimulationLength(float length){
        this.length = length;
    }

    public void setInterval(long interval){
        this.interval = interval;
    }

    public CoordinateInfo[] getCoordinateInfos(){
        return this.coordinateInfos;
    }

    public int getCoordinateInfoIndex(){
        return this.coordinateInfoIndex;
    }

    @Override
    public void start() {
        // A repeated start, or a start before any attach, does nothing. If the route is not yet
        // known, onNavigateComplete starts the loop when it arrives.
        if(this.isStart || this.lbsManager == null)
            return;
        this.isStart = true;
        this.listener.onLocationChange(LocationStatus.START, null, null);
        if(coordinateInfos != null){
            startLocationLoop();
        }
    }

    @Override
    public void stop() {
        if(this.isStart || this.lbsManager == null)
            this.isStart = false;
        // STOP is reported and the timer cancelled on every call, whether or not the manager was
        // running.
        this.listener.onLocationChange(LocationStatus.STOP, null, null);
        stopLocationLoop();
    }

    @Override
    public void close() {
        // A close sends STOP and then CLOSE.
        this.stop();
        this.listener.onLocationChange(LocationStatus.CLOSE, null, null);
    }

    public void reset(){
        // Uses the same lock as the tick that reads the route. The index goes back to 0, so the
        // next route plays from its first point.
        synchronized (this){
            this.coordinateInfos = null;
            this.coordinateInfoIndex = 0;
        }
    }

    @Override
    public void onNavigateComplete(NavigateManager.NavigateState navigateState, FeatureCollection navigateResult) {
        // Only fetched when no route is held, so later navigation results are ignored until reset
        // clears the current one.
        if(this.coordinateInfos == null){
            this.coordinateInfos = lbsManager.navigateManager().getSimulationLocationPoint(this.length);
            if(this.isStart){
                startLocationLoop();
            }
        }
    }

    @Override
    public void onNavigateError(NavigateManager.NavigateState navigateState) {
        this.listener.onLocationChange(LocationStatus.ERROR, null, null);
    }

    private void startLocationLoop(){
        // A stopped loop's timer is cancelled and cannot schedule again, so each loop runs on a
        // new one, going on from the point reached.
        this.timer.cancel();
        this.timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The route is read once under the manager's lock, so a reset() meanwhile cannot
                // take it away in the middle of this step.
                CoordinateInfo[] coordinateInfos;
                synchronized (MockPositionManager.this){
                    coordinateInfos = MockPositionManager.this.coordinateInfos;
                    if(coordinateInfos == null)
                        return;
                }
                // Stops after the last point. For example, with 5 points, ticks emit indices 0 to
                // 4, and the tick that finds index 5 cancels the timer and calls stop.
                if(coordinateInfos.length - 1 < MockPositionManager.this.coordinateInfoIndex){
                    MockPositionManager.this.timer.cancel();
                    MockPositionManager.this.stop();
                    return;
                }
                // The post-increment moves on to the next point for the next tick.
                CoordinateInfo coordinateInfo = coordinateInfos[MockPositionManager.this.coordinateInfoIndex++];
                Point point = GeometryFactory.createPoint(new Coordinate(coordinateInfo.x, coordinateInfo.y));
                element.obtain();
                element.addElement("floor_id",new BasicElement(coordinateInfo.floorId));
                newLocation.reset(point,element);
                // A filter returning true suppresses the MOVE. oldLocation is still updated
                // afterwards, so the next comparison is always against the latest simulated point.
                if(!filter.filter(oldLocation, newLocation)){
                    listener.onLocationChange(LocationStatus.MOVE,oldLocation,newLocation);
                }
                Coordinate coordinate = newLocation.getPoint().getCoordinate();
                // A fresh Point is built from newLocation's coordinates, so the two Location
                // objects do not hold the same Point.
                oldLocation.reset(GeometryFactory.createPoint(new Coordinate(coordinate.getX(),
                                            coordinate.getY())) , element);
            }
        }, 1000, this.interval);
    }

    private void stopLocationLoop(){
        // No timer before the first attach.
        if(timer != null)
            timer.cancel();
    }

    @Override
    protected void finalize() throws Throwable {
        // When the manager is collected, drop is called on the element and both reusable
        // locations.
        if(element != null){
            element.drop();
        }
        if(oldLocation != null){
            oldLocation.drop();
        }
        if(newLocation != null){
            newLocation.drop();
        }
    }
}

/*
 * Wraps an existing PoiModel and adds a distance and an x/y offset point that are held only in the
 * wrapper. Each overridden getter and setter forwards to the wrapped instance. Reads therefore
 * reflect that instance, and writes change it for anyone else holding the same object. The
 * single-argument constructor rejects a null model, and the four-argument constructor goes through
 * it before storing the extra values.
 */
package com.obrilio.nagrand.model;

public class PoiModelWrapper extends PoiModel {
    private PoiModel wrappedModel;
    private double distance;
    private double offsetPointX;
    private double offsetPointY;

    /**
     * Chains to the one-argument constructor first, so a null wrappedModel is rejected before
     * distance and the offsets are stored.
     */
    public PoiModelWrapper(PoiModel wrappedModel, double offsetPointX,
                           double offsetPointY, double distance){
        this(wrappedModel);
        this.distance  = distance;
        this.offsetPointX = offsetPointX;
        this.offsetPointY = offsetPointY;
    }

    /**
     * PoiModel's no-arg constructor runs implicitly before this body. With this constructor alone,
     * distance and both offsets stay 0.0.
     */
    public PoiModelWrapper(PoiModel wrappedModel) {
        if (null == wrappedModel) {
            throw new NullPointerException("can't wrapper null !!!");
        }
        this.wrappedModel = wrappedModel;
    }

    /**
     * Returns the same instance that was wrapped, not a copy.
     */
    public PoiModel getWrapperModel() {
        return wrappedModel;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getOffsetPointX() {
        return offsetPointX;
    }

    public void setOffsetPointX(double offsetPointX) {
        this.offsetPointX = offsetPointX;
    }

    public double getOffsetPointY() {
        return offsetPointY;
    }

    public void setOffsetPointY(double offsetPointY) {
        this.offsetPointY = offsetPointY;
    }

    /**
     * From here on, each override forwards to wrappedModel rather than to the fields inherited
     * from PoiModel.
     */
    @Override
    public long getId() {
        return wrappedModel.getId();
    }

    @Override
    public void setId(long id) {
        // Changes the wrapped model itself, so the new id is also visible through the original
        // reference.
        this.wrappedModel.setId(id);
    }

    @Override
    public long getParent() {
        return wrappedModel.getParent();
    }

    @Override
    public void setParent(long parent) {
        wrappedModel.setParent(parent);
    }

    @Override
    public String getAddress() {
        return wrappedModel.getAddress();
    }

    @Override
    public void setAddress(String address) {
        wrappedModel.setAddress(address);
    }

    @Override
    public String getType() {
        return wrappedModel.getType();
    }

    @Override
    public void setType(String type) {
        wrappedModel.setType(type);
    }

    @Override
    public String getDetailType() {
        return wrappedModel.getDetailType();
    }

    @Override
    public void setDetailType(String detailType) {
        wrappedModel.setDetailType(detailType);
    }

    @Override
    public boolean isDefault() {
        return wrappedModel.isDefault();
    }

    @Override
    public void setDefault(boolean mDefault) {
        wrappedModel.setDefault(mDefault);
    }

    @Override
    public double getAltitude() {
        return wrappedModel.getAltitude();
    }

    @Override
    public void setAltitude(double altitude) {
        wrappedModel.setAltitude(altitude);
    }

    @Override
    public String getName() {
        // Delegating keeps the wrapped model's fallback from display to the category's getName4().
        return wrappedModel.getName();
    }

    @Override
    public void setName(String name) {
        wrappedModel.setName(name);
    }

    @Override
    public String getDisplay() {
        return wrappedModel.getDisplay();
    }

    @Override
    public void setDisplay(String display) {
        wrappedModel.setDisplay(display);
    }

    @Override
    public boolean isCommonArea() {
        return wrappedModel.isCommonArea();
    }

    @Override
    public void setCommonArea(boolean common_area) {
        wrappedModel.setCommonArea(common_area);
    }

    @Override
    public long getPlanarGraphId() {
        return wrappedModel.getPlanarGraphId();
    }

    @Override
    public void setPlanarGraphId(long planarGraphId) {
        wrappedModel.setPlanarGraphId(planarGraphId);
    }

    @Override
    public long getMapId() {
        return wrappedModel.getMapId();
    }

    @Override
    public void setMapId(long mapId) {
        wrappedModel.setMapId(mapId);
    }

    @Override
    public CoordinateModel getCoordinateModel() {
        return wrappedModel.getCoordinateModel();
    }

    @Override
    public void setCoordinateModel(CoordinateModel coordinateModel) {
        wrappedModel.setCoordinateModel(coordinateModel);
    }

    @Override
    public String getLogo() {
        return wrappedModel.getLogo();
    }

    @Override
    public void setLogo(String logo) {
        wrappedModel.setLogo(logo);
    }

    @Override
    public CategoryModel getCategory() {
        return wrappedModel.getCategory();
    }

    @Override
    public void setCategory(CategoryModel category) {
        wrappedModel.setCategory(category);
    }

    @Override
    public long getBuildingId() {
        return wrappedModel.getBuildingId();
    }

    @Override
    public void setBuildingId(long buildingId) {
        wrappedModel.setBuildingId(buildingId);
    }

    @Override
    public CoordinateModel getLongitudeAndLatitude() {
        // The conversion uses the wrapped model's coordinate, so offsetPointX, offsetPointY and
        // distance do not shift the result.
        return wrappedModel.getLongitudeAndLatitude();
    }

    @Override
    public boolean isEmptyShop() {
        // The category predicates read the wrapped model's category, not the fresh one that the
        // inherited constructor created.
        return wrappedModel.isEmptyShop();
    }

    @Override
    public boolean isCommonShop() {
        return wrappedModel.isCommonShop();
    }

    @Override
    public boolean isParkingSpace() {
        return wrappedModel.isParkingSpace();
    }

    @Override
    public boolean isPublicFacilities() {
        return wrappedModel.isPublicFacilities();
    }

    @Override
    public boolean isVerticalLadder() {
        return wrappedModel.isVerticalLadder();
    }

    @Override
    public boolean isEscalator() {
        return wrappedModel.isEscalator();
    }

    @Override
    public boolean isHollowArea() {
        return wrappedModel.isHollowArea();
    }
}

package com.obrilio.nagrand.model;

/**
 * Adds a distance and an offset point to an existing PoiModel. The overridden getters, setters and
 * category checks all forward to the wrapped model, which is held by reference, not copied.
 */
public class PoiModelWrapper extends PoiModel {
    private PoiModel wrapperModel;
    private double distance;
    private double offsetPointX;
    private double offsetPointY;

    public PoiModelWrapper(PoiModel wrapperModel, double offsetPointX,
                           double offsetPointY, double distance){
        // Chaining to the one-argument constructor runs the null check before the extra values are
        // stored.
        this(wrapperModel);
        this.distance  = distance;
        this.offsetPointX = offsetPointX;
        this.offsetPointY = offsetPointY;
    }

    /**
     * With this constructor, distance and both offsets stay at 0.0 until set.
     */
    public PoiModelWrapper(PoiModel wrapperModel) {
        // A null model is rejected here, so the forwarding methods below never see a null target.
        if (null == wrapperModel) {
            throw new NullPointerException("can't wrapper null !!!");
        }
        this.wrapperModel = wrapperModel;
    }

    /**
     * Returns the same instance that was passed to the constructor.
     */
    public PoiModel getWrapperModel() {
        return wrapperModel;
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

    @Override
    public long getId() {
        return wrapperModel.getId();
    }

    /**
     * Setters change the wrapped model, so every other holder of that instance sees the change.
     */
    @Override
    public void setId(long id) {
        this.wrapperModel.setId(id);
    }

    @Override
    public long getParent() {
        return wrapperModel.getParent();
    }

    @Override
    public void setParent(long parent) {
        wrapperModel.setParent(parent);
    }

    @Override
    public String getAddress() {
        return wrapperModel.getAddress();
    }

    @Override
    public void setAddress(String address) {
        wrapperModel.setAddress(address);
    }

    @Override
    public String getType() {
        return wrapperModel.getType();
    }

    @Override
    public void setType(String type) {
        wrapperModel.setType(type);
    }

    @Override
    public String getDetailType() {
        return wrapperModel.getDetailType();
    }

    @Override
    public void setDetailType(String detailType) {
        wrapperModel.setDetailType(detailType);
    }

    @Override
    public boolean isDefault() {
        return wrapperModel.isDefault();
    }

    @Override
    public void setDefault(boolean mDefault) {
        wrapperModel.setDefault(mDefault);
    }

    @Override
    public double getAltitude() {
        return wrapperModel.getAltitude();
    }

    @Override
    public void setAltitude(double altitude) {
        wrapperModel.setAltitude(altitude);
    }

    /**
     * Forwards to the wrapped getName(), so the display-or-category fallback applies. setName
     * likewise writes the wrapped model's name field.
     */
    @Override
    public String getName() {
        return wrapperModel.getName();
    }

    @Override
    public void setName(String name) {
        wrapperModel.setName(name);
    }

    @Override
    public String getDisplay() {
        return wrapperModel.getDisplay();
    }

    @Override
    public void setDisplay(String display) {
        wrapperModel.setDisplay(display);
    }

    @Override
    public boolean isCommonArea() {
        return wrapperModel.isCommonArea();
    }

    @Override
    public void setCommonArea(boolean common_area) {
        wrapperModel.setCommonArea(common_area);
    }

    @Override
    public long getPlanarGraphId() {
        return wrapperModel.getPlanarGraphId();
    }

    @Override
    public void setPlanarGraphId(long planarGraphId) {
        wrapperModel.setPlanarGraphId(planarGraphId);
    }

    @Override
    public long getMapId() {
        return wrapperModel.getMapId();
    }

    @Override
    public void setMapId(long mapId) {
        wrapperModel.setMapId(mapId);
    }

    @Override
    public CoordinateModel getCoordinateModel() {
        return wrapperModel.getCoordinateModel();
    }

    @Override
    public void setCoordinateModel(CoordinateModel coordinateModel) {
        wrapperModel.setCoordinateModel(coordinateModel);
    }

    @Override
    public String getLogo() {
        return wrapperModel.getLogo();
    }

    @Override
    public void setLogo(String logo) {
        wrapperModel.setLogo(logo);
    }

    @Override
    public CategoryModel getCategory() {
        return wrapperModel.getCategory();
    }

    @Override
    public void setCategory(CategoryModel category) {
        wrapperModel.setCategory(category);
    }

    @Override
    public long getBuildingId() {
        return wrapperModel.getBuildingId();
    }

    @Override
    public void setBuildingId(long buildingId) {
        wrapperModel.setBuildingId(buildingId);
    }

    @Override
    public CoordinateModel getLongitudeAndLatitude() {
        return wrapperModel.getLongitudeAndLatitude();
    }

    @Override
    public boolean isEmptyShop() {
        return wrapperModel.isEmptyShop();
    }

    @Override
    public boolean isCommonShop() {
        return wrapperModel.isCommonShop();
    }

    @Override
    public boolean isParkingSpace() {
        return wrapperModel.isParkingSpace();
    }

    @Override
    public boolean isPublicFacilities() {
        return wrapperModel.isPublicFacilities();
    }

    @Override
    public boolean isVerticalLadder() {
        return wrapperModel.isVerticalLadder();
    }

    @Override
    public boolean isEscalator() {
        return wrapperModel.isEscalator();
    }

    @Override
    public boolean isHollowArea() {
        return wrapperModel.isHollowArea();
    }
}

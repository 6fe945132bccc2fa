/*
 * Mutable custom category that groups several underlying category ids under one name, type and
 * logo; the fields start empty, not null.
 */
package com.obrilio.nagrand.mj.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的category: 名称、类型(pf000x)、图标，以及它包含的底层category id。
 */
public class MJCategoryModel {

    private String name = "";
    private String type = "";
    private String logo = "";
    private List<Long> ids = new ArrayList<Long>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public List<Long> getIds() {
        return ids;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    /**
     * 添加一个底层category id，返回自身以便连续添加
     */
    public MJCategoryModel add(long id) {
        // Duplicate ids are kept, and each id is boxed to Long, so contains compares by value.
        ids.add(id);
        return this;
    }

    /**
     * 底层category id是否属于此分类
     */
    public boolean isTargetType(long id) {
        // Linear scan of ids; for example, after add(3).add(7), isTargetType(7) is true and
        // isTargetType(5) is false.
        return ids.contains(id);
    }
}

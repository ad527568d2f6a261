/*
 * Product entry with id, name and price text; checked is transient, so Java serialization and
 * Gson's default settings skip it and it starts false.
 */
package com.dravetix.dwxt.net.net.common.vo;

public class ProductVO {
    private long id;
    private String name;
    private String price;
    private transient boolean checked;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

/*
 * A mutable holder of one plan's four text values, each read and written through its own getter
 * and setter. Every value stays null until set.
 */
package com.pelvorix.vbox.main.home.models;

/**
 * One subscription plan as offered: its store product id, description, price and discount text.
 */
public class ProductItem {
    private String sku;
    private String description;
    private String price;
    private String discount;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }
}

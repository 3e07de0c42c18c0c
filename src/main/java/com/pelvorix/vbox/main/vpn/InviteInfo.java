package com.pelvorix.vbox.main.vpn;

import java.util.List;

/**
 * Holds name, url, status, phone and a list of ProxyItem records. All fields start as null except
 * status, which starts at -1 until setStatus is called.
 */
public class InviteInfo {

    private String name;
    private String url;
    private int status = -1;
    private String phone;
    private List<ProxyItem> records;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ProxyItem> getRecords() {
        return records;
    }

    public void setRecords(List<ProxyItem> records) {
        this.records = records;
    }
}

/*
 * A data model extending BaseModel with a function type, VIP status, unlock flag, function name,
 * expiry time and remaining days. Each field is marked @VipField and exposed through plain getters
 * and setters.
 */
package com.pelvorix.vbox.main.home.models;

import com.pelvorix.vbox.main.data.annotation.VipField;
import com.pelvorix.vbox.main.data.model.BaseModel;

public class VipModule extends BaseModel {
    @VipField
    public int functionType;
    @VipField
    public int vipStatue;
    @VipField
    public boolean isUnlock;
    @VipField
    public String functionName;
    /**
     * expireTime is kept as a string and residueDay as an int, and neither is derived from the
     * other here.
     */
    @VipField
    public String expireTime;
    @VipField
    public int residueDay;

    public String getExpireTime() {
        return expireTime;
    }

    public String getFunctionName() {
        return functionName;
    }

    public int getFunctionType() {
        return functionType;
    }

    public int getResidueDay() {
        return residueDay;
    }

    public int getVipStatue() {
        return vipStatue;
    }

    public boolean isUnlock() {
        return isUnlock;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public void setFunctionType(int functionType) {
        this.functionType = functionType;
    }

    public void setResidueDay(int residueDay) {
        this.residueDay = residueDay;
    }

    /**
     * setUnlock writes the isUnlock field, which isUnlock() returns.
     */
    public void setUnlock(boolean unlock) {
        isUnlock = unlock;
    }

    public void setVipStatue(int vipStatue) {
        this.vipStatue = vipStatue;
    }
}

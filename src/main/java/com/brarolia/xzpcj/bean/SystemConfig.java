/*
 * Jackson-bound global settings object. @JsonProperty maps the server's snake_case keys onto
 * camelCase fields, and because Jackson applies that rename to the whole property, serializing the
 * object writes the snake_case keys back out. refreshType and refreshTime carry no annotation, so
 * they bind to keys spelled exactly refreshType and refreshTime. Numeric settings are ints and
 * image and text values are Strings; an absent key leaves 0 or null. Unknown keys are ignored, and
 * toString prints a fixed subset of the fields.
 */
package com.brarolia.xzpcj.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemConfig {
    /**
     * security_deposit : 10.00       保证金
     * vip : 200                      开通VIP价格
     * deposit_refund_apply_success_info : 保证金提现申请提交成功
     * withdrawal_apply_success_info : 提现申请提交成功，收到工作人员审核通过后会在您绑定的支付宝原路退回到您账户
     * skip_security_deposit : 1000   跳过保证金数量 注: 大于等于此数量不需要缴纳保证金
     * app_welcome_img :              启动图片
     * buy_vip_img :                  开通VIP图片
     * is_show_trend : 0              发布动态开关
     * feed_back_hint :               反馈提示语
     * interests_intr                 会员特权介绍
     */

    @JsonProperty("security_deposit")
    private int securityDeposit;
    /**
     * 首页自动刷新
     */
    private int refreshType;
    /**
     * 刷新时长，分钟为单位
     */
    private int refreshTime;
    /**
     * Bound from interests_intr; a JSON key named interestsIntr would be ignored as unknown.
     */
    @JsonProperty("interests_intr")
    private String interestsIntr;
    /**
     * app_start_img : 2
     */
    @JsonProperty("app_start_img")
    private String splashImg;
    /**
     * ad_img :
     */
    @JsonProperty("ad_img")
    private String adImgUrl;
    /**
     * ad_url :
     */
    @JsonProperty("ad_url")
    private String adUrl;
    /**
     * withdraw_rate : 10
     */
    @JsonProperty("withdraw_rate")
    private int withdrawRate;

    /**
     * vip : 200
     */

    @JsonProperty("vip")
    private int vipMoney;
    /**
     * The key deposit_refund_apply_success_info maps here, so the getter name and the JSON key
     * differ; search by key when tracing a server field.
     */
    @JsonProperty("deposit_refund_apply_success_info")
    private String depositRefundHint;
    @JsonProperty("withdrawal_apply_success_info")
    private String withdrawalHint;
    /**
     * Int read from skip_security_deposit; no comparison against it happens in this class.
     */
    @JsonProperty("skip_security_deposit")
    private int skipSecurityDeposit;
    /**
     * Bound from app_welcome_img, while the app_start_img key goes to splashImg, so field names
     * here do not follow key names.
     */
    @JsonProperty("app_welcome_img")
    private String indexImgs;
    /**
     * Int switch from is_show_trend; Jackson names the property by this annotation, not by the
     * getIsShowTrend accessor.
     */
    @JsonProperty("is_show_trend")
    private int isShowTrend;
    @JsonProperty("feed_back_hint")
    private String feedBackHint;
    @JsonProperty("buy_vip_img")
    private String buyVipImg;
    /**
     * 是否开启头条
     */
    @JsonProperty("user_hot_switch")
    private int userHotSwitch;
    /**
     * 头条背景图
     */
    @JsonProperty("user_hot_bg_img")
    private String topLineBg;
    /**
     * 下单背景图
     */
    @JsonProperty("order_bg_img")
    private String orderBgImg;

    /**
     * Returns the ad_img value as received, or null when that key is absent.
     */
    public String getAdImgUrl() {
        return adImgUrl;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public String getBuyVipImg() {
        return buyVipImg;
    }

    public String getDepositRefundHint() {
        return depositRefundHint;
    }

    public String getFeedBackHint() {
        return feedBackHint;
    }

    public String getIndexImgs() {
        return indexImgs;
    }

    public String getInterestsIntr() {
        return interestsIntr;
    }

    public int getIsShowTrend() {
        return isShowTrend;
    }

    public String getOrderBgImg() {
        return orderBgImg;
    }

    /**
     * Reads the unannotated refreshTime key and returns 0 when it was absent.
     */
    public int getRefreshTime() {
        return refreshTime;
    }

    public int getRefreshType() {
        return refreshType;
    }

    public int getSecurityDeposit() {
        return securityDeposit;
    }

    public int getSkipSecurityDeposit() {
        return skipSecurityDeposit;
    }

    public String getSplashImg() {
        return splashImg;
    }

    public String getTopLineBg() {
        return topLineBg;
    }

    public int getUserHotSwitch() {
        return userHotSwitch;
    }

    public int getVipMoney() {
        return vipMoney;
    }

    public int getWithdrawRate() {
        return withdrawRate;
    }

    public String getWithdrawalHint() {
        return withdrawalHint;
    }

    public void setAdImgUrl(String adImgUrl) {
        this.adImgUrl = adImgUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public void setBuyVipImg(String buyVipImg) {
        this.buyVipImg = buyVipImg;
    }

    public void setDepositRefundHint(String depositRefundHint) {
        this.depositRefundHint = depositRefundHint;
    }

    public void setFeedBackHint(String feedBackHint) {
        this.feedBackHint = feedBackHint;
    }

    public void setIndexImgs(String indexImgs) {
        this.indexImgs = indexImgs;
    }

    public void setInterestsIntr(String interestsIntr) {
        this.interestsIntr = interestsIntr;
    }

    public void setIsShowTrend(int isShowTrend) {
        this.isShowTrend = isShowTrend;
    }

    public void setOrderBgImg(String orderBgImg) {
        this.orderBgImg = orderBgImg;
    }

    public void setRefreshTime(int refreshTime) {
        this.refreshTime = refreshTime;
    }

    public void setRefreshType(int refreshType) {
        this.refreshType = refreshType;
    }

    /**
     * The value set here is written back under security_deposit when the object is serialized.
     */
    public void setSecurityDeposit(int securityDeposit) {
        this.securityDeposit = securityDeposit;
    }

    public void setSkipSecurityDeposit(int skipSecurityDeposit) {
        this.skipSecurityDeposit = skipSecurityDeposit;
    }

    public void setSplashImg(String splashImg) {
        this.splashImg = splashImg;
    }

    public void setTopLineBg(String topLineBg) {
        this.topLineBg = topLineBg;
    }

    public void setUserHotSwitch(int userHotSwitch) {
        this.userHotSwitch = userHotSwitch;
    }

    public void setVipMoney(int vipMoney) {
        this.vipMoney = vipMoney;
    }

    public void setWithdrawRate(int withdrawRate) {
        this.withdrawRate = withdrawRate;
    }

    public void setWithdrawalHint(String withdrawalHint) {
        this.withdrawalHint = withdrawalHint;
    }

    @Override
    public String toString() {
        // Joins 10 fields in a fixed order, quoting Strings but not ints; securityDeposit 5 and a
        // null splashImg print as securityDeposit=5 and splashImg='null'. It leaves out adImgUrl,
        // adUrl, buyVipImg, feedBackHint, interestsIntr, isShowTrend, userHotSwitch, topLineBg and
        // orderBgImg.
        return "SystemConfig{" +
                "securityDeposit=" + securityDeposit +
                ", vipMoney=" + vipMoney +
                ", depositRefundHint='" + depositRefundHint + '\'' +
                ", withdrawalHint='" + withdrawalHint + '\'' +
                ", skipSecurityDeposit=" + skipSecurityDeposit +
                ", refreshTime=" + refreshTime +
                ", refreshType=" + refreshType +
                ", splashImg='" + splashImg + '\'' +
                ", indexImgs='" + indexImgs + '\'' +
                ", withdrawRate=" + withdrawRate +
                '}';
    }
}

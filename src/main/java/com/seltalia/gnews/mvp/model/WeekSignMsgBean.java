/*
 * Serializable data holder for a weekly sign-in reward. It carries the action button's status and
 * text, task progress as a completed count against a needed count, a tip, today's cash and day
 * number, the top cash, and a per-day list. Each ListDatas entry pairs a day number with a cash
 * amount and an integer status. The class only stores and returns values, which come in through
 * setters or a deserializer. Nothing checks their ranges or nulls.
 */
package com.seltalia.gnews.mvp.model;

import java.io.Serializable;
import java.util.List;

public class WeekSignMsgBean implements Serializable {

    private String beginDate;
    private int buttonStatus;
    private String buttonText;
    private String carrierType;
    /**
     * Per-day entries, null until set. The setter and getter pass the same list reference, so the
     * caller and the bean share one list.
     */
    private List<ListDatas> list;
    /**
     * Completed tasks, read against taskNeedConunt.
     */
    private int taskCompleteCount;
    private int taskNeedConunt;
    private String tipText;
    /**
     * Today's amount is a float, while topCash and ListDatas.cash are kept as strings.
     */
    private float todayCash;
    private int todayDay;
    private String topCash;

    public String getBeginDate() {
        return beginDate;
    }

    public int getButtonStatus() {
        return buttonStatus;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getCarrierType() {
        return carrierType;
    }

    public List<ListDatas> getList() {
        return list;
    }

    public int getTaskCompleteCount() {
        return taskCompleteCount;
    }

    public int getTaskNeedConunt() {
        return taskNeedConunt;
    }

    public String getTipText() {
        return tipText;
    }

    public float getTodayCash() {
        return todayCash;
    }

    public int getTodayDay() {
        return todayDay;
    }

    public String getTopCash() {
        return topCash;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public void setButtonStatus(int buttonStatus) {
        this.buttonStatus = buttonStatus;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setCarrierType(String carrierType) {
        this.carrierType = carrierType;
    }

    public void setList(List<ListDatas> list) {
        this.list = list;
    }

    public void setTaskCompleteCount(int taskCompleteCount) {
        this.taskCompleteCount = taskCompleteCount;
    }

    public void setTaskNeedConunt(int taskNeedConunt) {
        this.taskNeedConunt = taskNeedConunt;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    public void setTodayCash(float todayCash) {
        this.todayCash = todayCash;
    }

    public void setTodayDay(int todayDay) {
        this.todayDay = todayDay;
    }

    public void setTopCash(String topCash) {
        this.topCash = topCash;
    }

    /**
     * A non-static inner class, so every instance is tied to an enclosing WeekSignMsgBean and
     * needs one to be created directly.
     */
    public class ListDatas implements Serializable{
        private String cash;
        private int day;

        public String getCash() {
            return cash;
        }

        public int getDay() {
            return day;
        }

        public int getStatus() {
            return status;
        }

        public void setCash(String cash) {
            this.cash = cash;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        private int status;
    }
}

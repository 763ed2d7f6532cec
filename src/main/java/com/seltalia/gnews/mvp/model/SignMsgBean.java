/*
 * Holds a button text and status, two completion counters, a list of WeekMsg entries, a TodayMsg
 * with a count and type, and a list of ListDTO rows, each with text, cash, max, complete, its own
 * button string, a status flag and a unit id. Only plain fields and accessors, with no checks;
 * weekComplete, todayMsg and weekMsg have getters and no setters, so outside code cannot replace
 * them after filling.
 */
package com.seltalia.gnews.mvp.model;

import java.io.Serializable;
import java.util.List;

public class SignMsgBean implements Serializable {
    private String buttonText;

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    private boolean butttonStatus;

    public int getWeekComplete() {
        return weekComplete;
    }

    private int weekComplete;
    private int complete;
    private List<ListDTO> list;
    private TodayMsg todayMsg;


    public TodayMsg getTodayMsg() {
        return todayMsg;
    }

    public boolean isButttonStatus() {
        return butttonStatus;
    }

    public void setButttonStatus(boolean butttonStatus) {
        this.butttonStatus = butttonStatus;
    }

    public List<WeekMsg> getWeekMsg() {
        return weekMsg;
    }

    private List<WeekMsg> weekMsg;



    /**
     * Inner class with getters only; count and type read 0 unless the code that fills the private
     * fields sets them.
     */
    public class TodayMsg implements Serializable {

        private int count;
        private int type;

        public int getCount() {
            return count;
        }

        public int getType() {
            return type;
        }
    }
    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }


    /**
     * Inner class, so each row holds a reference to its SignMsgBean and must be created through
     * one, as signMsg.new ListDTO().
     */
    public class ListDTO implements Serializable{
        private String text;

        /**
         * A double, so summing cash over rows can gather small rounding errors.
         */
        private double cash;

        private int max;

        private int complete;

        /**
         * Separate from the outer buttonText; each row carries its own string, null until set.
         */
        private String buttonTest;

        private boolean status;

        private int unitId;

        public String getButtonTest() {
            return buttonTest;
        }

        public void setButtonTest(String buttonTest) {
            this.buttonTest = buttonTest;
        }

        public double getCash() {
            return cash;
        }

        public void setCash(double cash) {
            this.cash = cash;
        }

        public int getComplete() {
            return complete;
        }

        public void setComplete(int complete) {
            this.complete = complete;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public boolean isStatus() {
            return status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getUnitId() {
            return unitId;
        }

        public void setUnitId(int unitId) {
            this.unitId = unitId;
        }
    }

    public List<ListDTO> getList() {
        return list;
    }

    public void setList(List<ListDTO> list) {
        this.list = list;
    }

}

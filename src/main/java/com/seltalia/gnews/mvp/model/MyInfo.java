/*
 * Holds a UserMsgBean of string and numeric fields, two completion counters, a list of WeekMsg
 * entries and a list of AutoListBean entries. Each AutoListBean pairs a BaseConfigBean of texts
 * and counts with an OtherConfigBean whose list holds StationDrainageBean items. All nested
 * classes are inner (non-static), so each instance depends on an enclosing object, and several
 * expose getters only, so their values come from whatever populates the private fields rather than
 * from setters.
 */
package com.seltalia.gnews.mvp.model;

import java.io.Serializable;
import java.util.List;

public class MyInfo implements Serializable {

    private UserMsgBean userMsg;

    /**
     * weekComplete and complete have getters but no setters, so outside code cannot change them
     * once the object is filled; they read 0 when unset.
     */
    public int getWeekComplete() {
        return weekComplete;
    }

    private int weekComplete;
    private int complete;
    /**
     * Null, not empty, until set; iterate only after a null check.
     */
    private List<AutoListBean> autoList;

    public List<WeekMsg> getWeekMsg() {
        return weekMsg;
    }

    private List<WeekMsg> weekMsg;

    public UserMsgBean getUserMsg() {
        return userMsg;
    }

    public void setUserMsg(UserMsgBean userMsg) {
        this.userMsg = userMsg;
    }

    public int getComplete() {
        return complete;
    }

    public List<AutoListBean> getAutoList() {
        return autoList;
    }

    public void setAutoList(List<AutoListBean> autoList) {
        this.autoList = autoList;
    }

    /**
     * Read-only from outside: its fields are private with getters only. As an inner class, an
     * instance can only be built through a MyInfo (myInfo.new UserMsgBean()) or by a reflective
     * mapper.
     */
    public class UserMsgBean implements Serializable {

        private String idcode;
        private String mobile;
        private int coin;
        /**
         * A double while coin, surplus and diamonds are ints; binary floating point can show small
         * rounding errors when cash is summed or compared for equality.
         */
        private double cash;
        private int surplus;
        private int diamonds;
        private String nickName;

        public String getIdcode() {
            return idcode;
        }

        public String getMobile() {
            return mobile;
        }

        public int getCoin() {
            return coin;
        }

        public double getCash() {
            return cash;
        }

        public int getSurplus() {
            return surplus;
        }

        public int getDiamonds() {
            return diamonds;
        }

        public String getNickName() {
            return nickName;
        }
    }


    public class AutoListBean implements Serializable {
        private BaseConfigBean baseConfig;
        /**
         * The explicit null matches the reference default, so an entry without other config
         * returns null from getOtherConfig() and callers must check.
         */
        private OtherConfigBean otherConfig = null;

        public BaseConfigBean getBaseConfig() {
            return baseConfig;
        }

        public void setBaseConfig(BaseConfigBean baseConfig) {
            this.baseConfig = baseConfig;
        }

        public OtherConfigBean getOtherConfig() {
            return otherConfig;
        }

        public void setOtherConfig(OtherConfigBean otherConfig) {
            this.otherConfig = otherConfig;
        }

        /**
         * Inner class two levels deep, so each instance refers to an AutoListBean, which in turn
         * refers to a MyInfo; serializing it writes both enclosing objects too.
         */
        public class BaseConfigBean implements Serializable {

            private String taskId;
            private String title;
            private String coinText;
            private String diText;
            private String context;
            private String runingText;
            private boolean rewardDiStatus;
            private int di;
            private String diCarrierType;
            private int rcoin;
            private int runingComplete;
            private int runingMax;
            private String buttonText;

            public String getTaskId() {
                return taskId;
            }

            public String getTitle() {
                return title;
            }

            public String getCoinText() {
                return coinText;
            }

            public String getDiText() {
                return diText;
            }

            public String getContext() {
                return context;
            }

            public String getRuningText() {
                return runingText;
            }

            public boolean isRewardDiStatus() {
                return rewardDiStatus;
            }

            public int getDi() {
                return di;
            }

            public String getDiCarrierType() {
                return diCarrierType;
            }

            public int getRcoin() {
                return rcoin;
            }

            public int getRuningComplete() {
                return runingComplete;
            }

            public int getRuningMax() {
                return runingMax;
            }

            public String getButtonText() {
                return buttonText;
            }
        }

        public class OtherConfigBean implements Serializable {

            private int coin;
            private int di;
            /**
             * The explicit 0 matches the int default.
             */
            private int status = 0;
            /**
             * Elements are StationDrainageBean objects; the list is null until set.
             */
            private List<StationDrainageBean> list;

            public int getCoin() {
                return coin;
            }

            public void setCoin(int coin) {
                this.coin = coin;
            }

            public int getDi() {
                return di;
            }

            public void setDi(int di) {
                this.di = di;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public List<StationDrainageBean> getList() {
                return list;
            }

            public void setList(List<StationDrainageBean> list) {
                this.list = list;
            }
        }
    }
}

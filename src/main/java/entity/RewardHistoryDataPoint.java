/*
 * Holds one reward entry as four strings (reward, action type, date, remark) that the constructor
 * sets and the getters return unchanged.
 */
package entity;

/**
 * One entry of the rewards file: points, type, scheme_offered_on and remarks.
 */
public class RewardHistoryDataPoint {

    private String reward;
    private String actionType;
    private String date;
    private String rewardRemark;

    /**
     * All four parameters are Strings, so arguments passed in the wrong order still compile; the
     * order is reward, action type, date, remark.
     */
    public RewardHistoryDataPoint(String reward, String actionType, String date, String rewardRemark) {
        this.reward = reward;
        this.actionType = actionType;
        this.date = date;
        this.rewardRemark = rewardRemark;
    }

    public String get_reward() {
        return reward;
    }

    public String get_actionType() {
        return actionType;
    }

    public String get_date() {
        return date;
    }

    public String get_rewardRemark() {
        return rewardRemark;
    }
}

package com.meltezo.xinwenzhuan.remote.model.user;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;

import java.util.List;

public class VmPersonalInfo extends BaseVm {
    static final String SEX_FEMALE = "0";
    static final String SEX_MALE = "1";

    public String nickName;
    public String sex;
    public String birth;
    public String education;
    public String occupation;
    public boolean rewardReceived;
    public List<Interest> webTypeIdsList;

    public boolean isFemale() {
        return SEX_FEMALE.equals(sex);
    }

    public boolean isMale() {
        return SEX_MALE.equals(sex);
    }

    public boolean isRewardReceived() {
        return rewardReceived;
    }

    public static class Interest extends BaseVm {
        public int id;
        public String name;
        public boolean selected;

        public boolean isSelected() {
            return selected;
        }
    }
}

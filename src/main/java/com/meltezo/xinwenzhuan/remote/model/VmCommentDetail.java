package com.meltezo.xinwenzhuan.remote.model;

import java.util.List;

public class VmCommentDetail extends BaseVm {
    public VmComments.Comment comment;
    public List<VmComments.Comment> replies;
}

package com.galteria.data.object.assistant.rule;

import java.util.ArrayList;
import java.util.List;

/**
 * Replies to messages of the rule's categories while its contexts hold: replyText, sent the ways
 * in how (e.g. "sms").
 */
public class AutomaticReplyRule extends Rule {

    private static final long serialVersionUID = 1L;

    static final String TYPE_NAME = "automatic-reply-rule";

    private List<String> how = new ArrayList<String>();
    private String replyText;

    public AutomaticReplyRule() {
    }

    @Override
    public String typeName() {
        return TYPE_NAME;
    }

    public List<String> getHow() {
        return how;
    }

    public void setHow(List<String> how) {
        this.how = how;
    }

    public String getReplyText() {
        return replyText;
    }

    public void setReplyText(String replyText) {
        this.replyText = replyText;
    }
}

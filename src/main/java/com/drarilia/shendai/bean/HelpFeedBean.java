package com.drarilia.shendai.bean;

/**
 * One help entry from api/info/helpFeedbackList; the expanded state is kept by HelpFeedAdapter.
 */
public class HelpFeedBean {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}

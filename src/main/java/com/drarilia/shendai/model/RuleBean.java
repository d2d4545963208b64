/*
 * Six rule pages, each a RuleContent with a title and its body as a list of strings.
 */
package com.drarilia.shendai.model;

import java.util.List;

public class RuleBean {
    public RuleContent vip_rules;
    public RuleContent dating_rules;
    public RuleContent broadcast_rules;
    public RuleContent ranking_rules;
    public RuleContent platform_convention;
    public RuleContent about_us;

    public static class RuleContent {
        public String title;
        public List<String> content;
    }
}

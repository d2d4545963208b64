/*
 * Holds seven leaderboards, each a list of RankItem. Every item has an int rank, display fields as
 * strings, and an int amount.
 */
package com.drarilia.shendai.model;

import java.io.Serializable;
import java.util.List;

public class RankingModel implements Serializable {
    public List<RankItem> social_master, wealthy, charm, male_god, female_god, voice, host_star;

    public static class RankItem implements Serializable {
        public int rank;
        public int vip;
        public String nickname, city, sex, age, annual_income, avatar, house, car;
        public int amount;
    }
}

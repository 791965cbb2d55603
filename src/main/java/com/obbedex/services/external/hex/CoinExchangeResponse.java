/*
 * Describes the server reply for exchanging currency into coins. Its "data" object carries the
 * coin balance, the exchange rate, a tip text, a preselected choice id and a list of purchasable
 * choices, each with an id, coin amount, label and price. Fields marked JsonField are filled from
 * the JSON keys named by FieldAlias, so a key change on the server must be matched in the alias,
 * not in the Java name.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class CoinExchangeResponse extends BaseResponse {

    @JsonField
    @FieldAlias("data")
    public ExchangeInfo data = new ExchangeInfo();

    public static class ExchangeInfo {

        @JsonField
        @FieldAlias("coin_balance")
        public int balance;
        @JsonField
        @FieldAlias("custom_choice_id")
        public int customChoiceId;
        @JsonField
        @FieldAlias("recharge_tips")
        public String rateTips;
        @JsonField
        @FieldAlias("exchange_rate")
        public int rate;
        @JsonField
        @FieldAlias("choices")
        public ArrayList<ExchangeChoice> choices = new ArrayList<>();

        public int getBalance() {
            return balance;
        }

        public ArrayList<ExchangeChoice> getChoices() {
            return choices;
        }

        public int getRate() {
            return rate;
        }

        public String getRateTips() {
            return rateTips;
        }

        public void setBalance(int balance) {
            this.balance = balance;
        }

        public void setChoices(ArrayList<ExchangeChoice> choices) {
            this.choices = choices;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }

        public void setRateTips(String rateTips) {
            this.rateTips = rateTips;
        }
    }

    public static class ExchangeChoice {
        @JsonField
        @FieldAlias("choice_id")
        public int choiceId;

        @JsonField
        @FieldAlias("coin")
        public int coins;

        @JsonField
        @FieldAlias("label")
        public String label;

        @JsonField
        @FieldAlias("price")
        public double price;

        public int getChoiceId() {
            return this.choiceId;
        }

        public int getCoins() {
            return this.coins;
        }

        public String getLabel() {
            return this.label;
        }

        public double getPrice() {
            return this.price;
        }

        public void setChoiceId(int choiceId) {
            this.choiceId = choiceId;
        }

        public void setCoins(int coins) {
            this.coins = coins;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setPrice(double price) {
            this.price = price;
        }
    }
}

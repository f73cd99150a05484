/*
 * Wraps a rates response: error and success strings, a record count, a from date and a to date,
 * and a list of Rate entries. Each Rate holds a customer code, an effective date, four rate
 * strings (hsd_rate, ms_rate, power_rate, turbo_rate), a revised-price flag and an sbu value.
 * Every value stays a string, so nothing is parsed or checked here.
 */
package com.quateto.salesapp.entity;

import java.util.List;

public class Rsp {

    private String error;
    private String success;
    /**
     * Boxed Integer, so it is null when unset. Nothing here compares it with the size of rates.
     */
    private Integer noofrecords;
    private String fromdate;
    private String todate;
    /**
     * Initialized to null explicitly, so getRates returns null until setRates runs. Check for null
     * before iterating.
     */
    private List<Rate> rates = null;

    public String getError() {
        return error;
    }

    public String getFromdate() {
        return fromdate;
    }

    public Integer getNoofrecords() {
        return noofrecords;
    }

    public List<Rate> getRates() {
        return rates;
    }

    public String getSuccess() {
        return success;
    }

    public String getTodate() {
        return todate;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setFromdate(String fromdate) {
        this.fromdate = fromdate;
    }

    public void setNoofrecords(Integer noofrecords) {
        this.noofrecords = noofrecords;
    }

    public void setRates(List<Rate> rates) {
        this.rates = rates;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public void setTodate(String todate) {
        this.todate = todate;
    }

    /**
     * Not static, so every Rate belongs to an enclosing Rsp instance. Code outside Rsp can create
     * one only as rsp.new Rate().
     */
    public class Rate {

        private String custCode;
        private String effdate;
        /**
         * The field and accessor names keep their underscores (getHsd_rate), so the bean property
         * names are hsd_rate, ms_rate, power_rate and turbo_rate.
         */
        private String hsd_rate;
        private String ms_rate;
        private String power_rate;
        /**
         * A String, not a boolean, so this class doesn't fix which values it may hold.
         */
        private String pricerevisedflag;
        private String sbu;
        private String turbo_rate;

        public String getCustCode() {
            return custCode;
        }

        public String getEffdate() {
            return effdate;
        }

        public String getHsd_rate() {
            return hsd_rate;
        }

        public String getMs_rate() {
            return ms_rate;
        }

        public String getPower_rate() {
            return power_rate;
        }

        public String getPricerevisedflag() {
            return pricerevisedflag;
        }

        public String getSbu() {
            return sbu;
        }

        public String getTurbo_rate() {
            return turbo_rate;
        }

        public void setCustCode(String custCode) {
            this.custCode = custCode;
        }

        public void setEffdate(String effdate) {
            this.effdate = effdate;
        }

        public void setHsd_rate(String hsd_rate) {
            this.hsd_rate = hsd_rate;
        }

        public void setMs_rate(String ms_rate) {
            this.ms_rate = ms_rate;
        }

        public void setPower_rate(String power_rate) {
            this.power_rate = power_rate;
        }

        public void setPricerevisedflag(String pricerevisedflag) {
            this.pricerevisedflag = pricerevisedflag;
        }

        public void setSbu(String sbu) {
            this.sbu = sbu;
        }

        public void setTurbo_rate(String turbo_rate) {
            this.turbo_rate = turbo_rate;
        }
    }
}

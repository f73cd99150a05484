/*
 * Only getResultActivity is overridden. Everything else comes from DsDatePaymentActivity.
 */
package com.quateto.salesapp.directsales;

/**
 * Date range for the account details: the same screen as DsDatePaymentActivity, opening
 * DsAccountResActivity with loginId, fromDate and toDate (dd/MM/yyyy).
 */
public class DsAccountActivity extends DsDatePaymentActivity {

    @Override
    protected Class<?> getResultActivity() {
        return DsAccountResActivity.class;
    }
}

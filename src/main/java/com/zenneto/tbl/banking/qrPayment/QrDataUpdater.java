/*
 * A Runnable that copies a scanned result's text into the QRCashOut screen's qrData and then
 * starts its decode request.
 */
package com.zenneto.tbl.banking.qrPayment;

import com.google.zxing.Result;

class QrDataUpdater implements Runnable {
    final QRCashOut cashOut;
    final Result result;

    QrDataUpdater(QRCashOut cashOut, Result result){
        this.cashOut =cashOut;
        this.result = result;
    }

    public void run() {
        cashOut.qrData = result.getText();
        cashOut.runDecodeQr();
    }
}

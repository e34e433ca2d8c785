package com.zenneto.tbl.banking.qrPayment;

import scan.ScanResult;

class QrDataUpdater implements Runnable {
    final QRCashOut cashOut;
    final ScanResult result;

    QrDataUpdater(QRCashOut cashOut, ScanResult result){
        this.cashOut =cashOut;
        this.result = result;
    }

    public void run() {
        cashOut.qrData = result.getText();
        cashOut.runDecodeQr();
    }
}

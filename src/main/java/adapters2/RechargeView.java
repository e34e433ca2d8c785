package adapters2;

/** The mobile top-up screen (BillsPay.MobileRechargeNew), as the result panel ResultFragment knows its host. */
public interface RechargeView {
}

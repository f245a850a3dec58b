// Stand-in for an Amazon IAP receipt.
package com.amazon.device.iap.model;

public class Receipt {
	private final String receiptId, sku, productType;

	public Receipt(String receiptId, String sku, String productType) {
		this.receiptId = receiptId;
		this.sku = sku;
		this.productType = productType;
	}

	public String getReceiptId() {
		return receiptId;
	}

	public String getSku() {
		return sku;
	}

	/**
	 * This returns a String, not Amazon's ProductType enum.
	 */
	public String getProductType() {
		return productType;
	}
}

// Stand-in for an Amazon IAP product.
package com.amazon.device.iap.model;

public class Product {
	private final String sku, productType, title, description, price;

	public Product(String sku, String productType, String title, String description, String price) {
		this.sku = sku;
		this.productType = productType;
		this.title = title;
		this.description = description;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	/**
	 * This returns a String, while the Amazon SDK returns a ProductType enum.
	 */
	public String getProductType() {
		return productType;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}
}

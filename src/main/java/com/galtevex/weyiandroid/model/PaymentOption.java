package com.galtevex.weyiandroid.model;

/**
 * One deposit package option as the service lists it (Client/Deposit/Package).
 */
public class PaymentOption {
    public int id;
    public String name;
    public String price;

    public PaymentOption(int id, String name, String price) {
        this.id = id;
        this.name = name;
        this.price = price;
    }

    @Override
    public String toString() {
        return name + "  " + price;
    }
}

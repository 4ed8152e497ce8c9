// Stand-in for the host server: a computer as an agent names it (name, domain, customer, unique value, platform).
package com.me.dc.som.core;

public class Computer {

    private final String computerName;
    private final String domainName;
    private final Long customerId;
    private final String uniqueValue;
    private Integer osPlatForm;

    public Computer(String computerName, String domainName, Long customerId, String uniqueValue) {
        this(computerName, domainName, customerId, uniqueValue, null);
    }

    public Computer(String computerName, String domainName, Long customerId, String uniqueValue, Integer osPlatForm) {
        this.computerName = computerName;
        this.domainName = domainName;
        this.customerId = customerId;
        this.uniqueValue = uniqueValue;
        this.osPlatForm = osPlatForm;
    }

    public String getComputerName() {
        return computerName;
    }

    public String getDomainName() {
        return domainName;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setOsPlatForm(int osPlatForm) {
        this.osPlatForm = osPlatForm;
    }
}

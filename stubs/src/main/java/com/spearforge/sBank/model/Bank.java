// Stand-in del banco de sBank de un jugador en una modalidad.
package com.spearforge.sBank.model;

public class Bank {

    private String username;
    private String uuid;
    private String modality;
    private String bankname;
    private double balance;

    public String getUsername() { return username; }

    public void setUsername(String username) { this.username = username; }

    public void setUuid(String uuid) { this.uuid = uuid; }

    public String getModality() { return modality; }

    public void setModality(String modality) { this.modality = modality; }

    public void setBankname(String bankname) { this.bankname = bankname; }

    public double getBalance() { return balance; }

    public void setBalance(double balance) { this.balance = balance; }
}

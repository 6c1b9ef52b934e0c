// Stand-in de la base de datos de sBank: los bancos quedan en memoria.
package com.spearforge.sBank.database;

import java.util.HashMap;
import java.util.Map;

import com.spearforge.sBank.model.Bank;
import com.spearforge.sBank.model.Modality;

public class DatabaseConnection {

    private final Map<String, Bank> rows = new HashMap<>();

    public boolean hasBank(String username, String modality) { return rows.containsKey(Modality.key(username, modality)); }

    public Bank getBank(String username, String modality) { return rows.get(Modality.key(username, modality)); }

    public void setBankInDatabase(Bank bank) { rows.put(Modality.key(bank.getUsername(), bank.getModality()), bank); }
}

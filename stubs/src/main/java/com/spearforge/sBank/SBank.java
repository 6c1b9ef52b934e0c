// Stand-in del plugin sBank: bancos por jugador y modalidad, en caché y en una base en memoria.
package com.spearforge.sBank;

import java.util.HashMap;
import java.util.Map;

import com.spearforge.sBank.database.DatabaseConnection;
import com.spearforge.sBank.model.Bank;
import com.spearforge.sBank.model.Modality;
import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class SBank extends JavaPlugin {

    private static DatabaseConnection db;
    private static Map<String, Bank> banks;

    @Override
    public void onEnable() {
        db = new DatabaseConnection();
        banks = new HashMap<>();
        getConfig().set("default-bank-name", getConfig().getString("default-bank-name", "Banco"));
    }

    /** Cierra la base. */
    @Override
    public void onDisable() {
        db = null;
        banks = null;
    }

    public static boolean persistBank(Bank bank) {
        banks.put(Modality.key(bank.getUsername(), bank.getModality()), bank);
        db.setBankInDatabase(bank);
        Bukkit.getServer().print("sBank: " + bank.getUsername() + " " + bank.getModality() + " balance " + bank.getBalance());
        return true;
    }
}

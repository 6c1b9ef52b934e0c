// Stand-in de las modalidades de sBank: cada mundo pertenece a una (survival_nether es de survival).
package com.spearforge.sBank.model;

public final class Modality {

    public static String of(String worldName) { return worldName.split("_")[0]; }

    /** La clave de un banco en la caché. */
    public static String key(String username, String modality) { return username.toLowerCase() + ":" + modality; }
}

/*
 * Decides whether a key's nine-element keyUsage flags satisfy a list of UsageEntry rules. Each
 * entry, chosen by usage name, holds allowed and forbidden arrays; checkUsages ANDs the matchUsage
 * result of every entry, negating those marked exclusive. addUsages registers a nonrepudiation
 * entry and an exclusive, decisive onlycipher entry, and calling it twice appends duplicates. The
 * key string only changes a result when it equals dnieName.
 */
package com.valnomex.esigna.crypto.components;

import com.valnomex.esigna.api.util.EsignaLogger;

import java.util.ArrayList;

public class KeyUsageValidator
{
    /**
     * Usage names that UsageEntry compares case-insensitively to pick its flag arrays.
     */
    public static String nonRepudiationUsage = "nonrepudiation";
    public static String onlyCipherUsage = "onlycipher";
    public static String cipherUsage = "cipher";
    public static String digitalSignatureUsage = "digitalsignature";
    public static String allUsages = "allusages";
    private static String dnieName = "ac_dnie";

    private boolean loaded = false;
    private ArrayList usages = new ArrayList();
    private static final EsignaLogger logger = EsignaLogger.getLogger(KeyUsageValidator.class.getName());

    public final boolean isDisabled() {
        return false;
    }

    public KeyUsageValidator() {
    }


    /**
     * With these two entries, usage {true, true, false, …} passes: nonrepudiation matches on index
     * 1, and onlycipher fails at index 0, which exclusive turns into true.
     */
    public final void addUsages() {
        usages.add(new UsageEntry(KeyUsageValidator.nonRepudiationUsage,
                false, false));
        usages.add(new UsageEntry(KeyUsageValidator.onlyCipherUsage,
                true, true));
    }

    /**
     * Comprueba un keyUsage contra todas las entradas registradas. Sin
     * entradas, cualquier keyUsage es aceptado.
     */
    public final boolean checkUsages(boolean[] usage, String key) {
        boolean match = false;

        int i = 0;
        try {
            if (usages.size() > 0) {
                for (i = 0; i < usages.size(); i++) {
                    // Es el primero, comprobar el match.
                    if (i == 0) {
                        // An exclusive entry counts as satisfied when its pattern does not match.
                        if (((UsageEntry) usages.get(i)).exclusive) {
                            match = !matchUsage(usage,
                                    ((UsageEntry) usages
                                            .get(i)).allowed,
                                    ((UsageEntry) usages
                                            .get(i)).forbidden,
                                    key,
                                    ((UsageEntry) usages
                                            .get(i)).decisive);
                        } else {
                            match = matchUsage(usage,
                                    ((UsageEntry) usages
                                            .get(i)).allowed,
                                    ((UsageEntry) usages
                                            .get(i)).forbidden,
                                    key,
                                    ((UsageEntry) usages
                                            .get(i)).decisive);
                        }
                    } else {
                        if (((UsageEntry) usages.get(i)).exclusive) {
                            // With &&, matchUsage is no longer called for later entries once match
                            // is false.
                            match = match
                                    && !matchUsage(usage,
                                    ((UsageEntry) usages
                                            .get(i)).allowed,
                                    ((UsageEntry) usages
                                            .get(i)).forbidden,
                                    key,
                                    ((UsageEntry) usages
                                            .get(i)).decisive);
                        } else {
                            match = match
                                    && matchUsage(usage,
                                    ((UsageEntry) usages
                                            .get(i)).allowed,
                                    ((UsageEntry) usages
                                            .get(i)).forbidden,
                                    key,
                                    ((UsageEntry) usages
                                            .get(i)).decisive);
                        }

                    }
                }
            } else {
                match = true;
            }
        } catch (Exception e) {
            // A non-UsageEntry element or other error is logged, and the match value reached so
            // far is returned.
            logger.loge("", e);
        }
        return match;
    }

    /**
     * compara un keyUsage recibido contra la tabla de usages
     *
     * @param usage keyUsage a comprobar
     * @param allowed usos esperados
     * @param forbidden usos que deben coincidir exactamente con los esperados
     * @param key identificador que se compara con el del DNIe
     * @param decisive si una discrepancia en un uso restringido termina la comprobacion
     * @return true si el keyUsage coincide
     */
    private boolean matchUsage(boolean[] usage, boolean[] allowed,
                               boolean[] forbidden, String key, boolean decisive) {
        boolean match = false;
        int i = 0;
        try {
            // usage must have at least allowed.length elements; a shorter or null array throws,
            // and the catch returns the current match.
            while ((i < allowed.length)) {
                if (forbidden[i]) {
                    // A forbidden index must equal allowed exactly. For onlycipher, usage {false,
                    // false, true, …} returns true at index 2, while a true at index 0 or 1
                    // returns false at once because the entry is decisive.
                    if (allowed[i] ^ usage[i]) {
                        match = false;
                        if (decisive) {
                            return match;
                        }

                    } else {
                        if (allowed[i]) {
                            return true;
                        }

                    }
                } else {
                    if (allowed[i]) {
                        if (!(usage[i])) {
                            // An allowed but absent usage still counts as a match unless the key
                            // is dnieName; e.g. nonrepudiation with index 1 false gives true for
                            // any other key.
                            if (!isDnie(key)) {
                                match = true;
                            } else {
                                match = false;
                            }
                        } else {
                            // The first allowed usage that is present ends the check with a match.
                            return true;
                        }
                    }
                }
                i++;
            }

        } catch (Exception e) {
            logger.loge("", e);
        }
        return match;
    }


    private static boolean isDnie(String key) {
        boolean dnie = false;
        try {
            // Exact, case-sensitive comparison; a null key throws, is logged and gives false.
            if (key.equals(KeyUsageValidator.dnieName)) {
                dnie = true;
            }
        } catch (Exception e) {
            logger.loge("", e);
        }
        return dnie;
    }


    public static final class UsageEntry
    {
        public boolean decisive;
        boolean[] allowed;
        boolean[] forbidden;
        boolean exclusive;


        /**
         * A null usage name throws NullPointerException, which nothing here catches.
         */
        public UsageEntry(String usage, boolean exclusive, boolean decisive) {
            if (usage.toLowerCase()
                    .equals(KeyUsageValidator.nonRepudiationUsage)) {
                allowed = new boolean[] { false, true, false, false, false, false, false, false, false };
                forbidden = new boolean[] { false, false, false, false, false, false, false, false, false };
            } else {
                if (usage.toLowerCase()
                        .equals(KeyUsageValidator.cipherUsage)) {
                    allowed = new boolean[] { false, false, true, true, false, false, false, false, false };
                    // Only indexes 2 and 3 are checked. A non-decisive entry passes if either is
                    // true, while a decisive one returns false as soon as index 2 is false.
                    forbidden = new boolean[] { false, false, true, true, false, false, false, false, false };
                } else {
                    if (usage.toLowerCase()
                            .equals(KeyUsageValidator.onlyCipherUsage)) {
                        allowed = new boolean[] { false, false, true, true, false, false, false, false, false };
                        forbidden = new boolean[] { true, true, true, true, true, true, true, true, true };
                    } else {
                        if (usage.toLowerCase()
                                .equals(KeyUsageValidator.digitalSignatureUsage)) {
                            allowed = new boolean[] { true, false, false, false, false, false, false, false, false };
                            forbidden = new boolean[] { false, false, false, false, false, false, false, false, false };
                        }

                        else {
                            // Cualquier otro valor se trata como todos los usos.
                            usage.toLowerCase()
                                    .equals(KeyUsageValidator.allUsages);
                            // With every index allowed and none forbidden, matchUsage returns true
                            // at the first present usage, and for an all-false usage only when the
                            // key is not dnieName.
                            allowed = new boolean[] { true, true, true, true, true, true, true, true, true };
                            forbidden = new boolean[] { false, false, false, false, false, false, false, false, false };
                        }
                    }
                }
            }
            this.exclusive = exclusive;
            this.decisive = decisive;
        }

    }
}

/*
 * Checks that PhoneContacts equality and hashing ignore the case of the name, so two contacts
 * whose names differ only in letter case count as one in hash-based collections.
 */
package com.selrezo.partner.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/** A contact is known by its name, whatever the case. */
public class PhoneContactsTest {

    @Test
    public void namesDifferingOnlyByCaseAreOneContactInASet() {
        PhoneContacts home = new PhoneContacts("Home", new ArrayList<>(), new ArrayList<>());
        PhoneContacts upper = new PhoneContacts("HOME", new ArrayList<>(), new ArrayList<>());
        // Collapsing to one element needs both equal hashCode and equals to be true despite the
        // different case.
        assertEquals(1, new HashSet<>(Arrays.asList(home, upper)).size());
        // contains goes through the same hashCode and equals path, so the upper-case contact is
        // found.
        assertTrue(new HashSet<>(Arrays.asList(home)).contains(upper));
    }
}

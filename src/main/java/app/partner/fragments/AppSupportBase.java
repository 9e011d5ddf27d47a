package app.partner.fragments;

/**
 * Adds no members of its own. It only gives its superclass a name in this package.
 */
public class AppSupportBase extends e.k.c.l_2 {
}

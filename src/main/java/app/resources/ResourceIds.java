/*
 * Holds one fixed integer resource identifier for the colour scheme attribute.
 */
package app.resources;

public abstract class ResourceIds {
   public static final int colorSchemeAttr = 2130903975;
}

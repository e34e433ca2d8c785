/*
 * Abstract subclass of g_2 that declares no members of its own.
 */
package P2;

public abstract class e extends g_2 {
}

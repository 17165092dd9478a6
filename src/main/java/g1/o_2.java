package g1;

/**
 * Declares no members. All state and behavior come from Q0.e_2.
 */
public abstract class o_2 extends Q0.e_2 {}

package g0;

public abstract class d_2 {
  /**
   * Built once when the class loads, with both values 1.0F, and shared by every reader.
   */
  public static final Q0.d_2 a;

  static {
    a = new Q0.d_2(1.0F, 1.0F);
  }
}

/*
 * Replaces java.util.Random's generator with a 64-bit xorshift state, so next, nextInt, nextLong,
 * nextFloat, nextDouble and any inherited method built on next all draw from it.
 */
import java.util.Random;

public class FastRandom extends Random {
  private long seed;

  public FastRandom() {
    setSeed(System.currentTimeMillis());
  }

  public FastRandom(long seed) {
    setSeed(seed);
  }

  protected int next(int numberOfBits) {
    if (numberOfBits <= 0)
      throw new IllegalArgumentException(
          "FastRandom.nextInt() numberOfBits must be positive");

    // Keeps the low numberOfBits bits of the new 64-bit state.
    return (int)(nextLong() & ((1L << numberOfBits) - 1));
  }

  public int nextInt() {
    return (int)nextLong();
  }

  // xorshift step
  public long nextLong() {
    long seed_ = seed;
    seed_ ^= (seed_ << 21);
    seed_ ^= (seed_ >>> 35);
    seed_ ^= (seed_ << 4);
    seed = seed_;
    return seed_;
  }

  public void setSeed(long seed_) {
    seed = seed_;
  }

  public int nextInt(int boundedNumber) {
    return Math.abs(nextInt() % boundedNumber);
  }

  public double nextDouble() {
    // Joins 26 and 27 bits into a 53-bit integer, then divides by 2^53, giving a value in [0, 1).
    return (((long)(next(26)) << 27) + next(27))
        / (double)(1L << 53);
  }

  public float nextFloat() {
    return next(24) / ((float)(1 << 24));
  }
}

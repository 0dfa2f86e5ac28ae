/**
 * Calls host.tickLoaderIfCurrent about every 130 ms in an endless loop; any throwable is
 * swallowed, so the loop keeps going.
 */
class TMAnimator implements Runnable {
  private final TickerMail host;
  TMAnimator(TickerMail host) { this.host = host; }

  public void run() {
    while (true) {
      try { host.tickLoaderIfCurrent(); } catch (Throwable ignored) {}
      try { Thread.sleep(130); } catch (Exception ignored) {}
    }
  }
}

package app.device;

public interface StatusProvider {

    Status current();

    void setLevel(int level);

    void setStatus(int id, String tag);

    /** A level with the ids next to it: successId one above, failureId one below. */
    final class Status {

        public final int level;

        public Status(int level) {
            this.level = level;
        }

        public int level() {
            return level;
        }

        public int successId() {
            return level + 1;
        }

        public int failureId() {
            return level - 1;
        }
    }
}

// Stand-in for the load-testing host's API: the base class of a virtual-user script, with its
// databanks and steps.
package oracle.oats.scripting.modules.basic.api;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host calls initialize() once, run() once per iteration and finish() once. Steps are
 * reported as they end, so a user sees each step's name, its number of requests and its time.
 */
public abstract class IteratingVUserScript {
  private final Map<String, Databank> databanks = new HashMap<>();
  private String stepName;
  private int stepRequests;
  private long stepStart;

  public abstract void initialize() throws Exception;

  public abstract void run() throws Exception;

  public abstract void finish() throws Exception;

  /**
   * Databanks are CSV files named after the databank in the folder that the system property
   * databank.dir names (databank by default), so a test can point the script at its own records.
   */
  public Databank getDatabank(String name) throws IOException {
    Databank databank = databanks.get(name);
    if (databank == null) {
      Path file = Path.of(System.getProperty("databank.dir", "databank"), name + ".csv");
      databank = new Databank(Files.readAllLines(file, StandardCharsets.UTF_8));
      databanks.put(name, databank);
    }
    return databank;
  }

  /** The think time is 0 throughout the script, so it is not waited for. */
  public void beginStep(String name, int thinkTime) {
    stepName = name;
    stepRequests = 0;
    stepStart = System.nanoTime();
  }

  public void endStep() {
    long ms = (System.nanoTime() - stepStart) / 1_000_000;
    System.out.println("step " + stepName + ": " + stepRequests + " requests, " + ms + " ms");
  }

  /** The HTTP service calls this for each request it sends, so the open step can count it. */
  public void requestSent() {
    stepRequests++;
  }

  /** Records of a CSV file whose first line names the fields; no record is current until the first move. */
  public static final class Databank {
    private final List<Map<String, String>> records = new ArrayList<>();
    private int current = -1;

    Databank(List<String> lines) {
      String[] fields = lines.get(0).split(",", -1);
      for (String line : lines.subList(1, lines.size())) {
        if (line.isBlank()) {
          continue;
        }
        String[] values = line.split(",", -1);
        Map<String, String> record = new HashMap<>();
        for (int i = 0; i < fields.length && i < values.length; i++) {
          record.put(fields[i].trim(), values[i].trim());
        }
        records.add(record);
      }
    }

    /** Moves to the next record, and back to the first after the last. */
    public void getNextDatabankRecord() {
      current = (current + 1) % records.size();
    }

    /** The current record's field, or null before the first move or when the field is absent. */
    public String get(String field) {
      return current < 0 ? null : records.get(current).get(field);
    }
  }
}

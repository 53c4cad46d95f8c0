package in.gov.valberio.network.models.localfacematch;

/** Document1 or Document2 of a local face match request. */
public enum DocumentSlot {
    ONE, TWO
}

// Stand-in for TensorFlow Lite's Interpreter.Options (org.tensorflow:tensorflow-lite), whose native code does not
// load on the host: the settings the app passes. The stand-in interpreter computes the same result whatever they are.
package interpreter;

public final class InterpreterOptions {
    public int numThreads = -1;
    public boolean useNnapi;
    public boolean allowFp16Precision;
}

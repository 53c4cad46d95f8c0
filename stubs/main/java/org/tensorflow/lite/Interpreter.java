// Stand-in for TensorFlow Lite's Interpreter (org.tensorflow:tensorflow-lite), whose native code does not load on
// the host. It runs a model in the stand-in's plain form: UTF-8 text, first line "standin-tflite 1", then one
// operation a line, applied in order to the input tensor (float arrays, first dimension the batch); '#' starts a
// comment. Operations, per batch item:
//   grey          averages the last dimension (e.g. RGB) into one channel
//   pool N        averages [H][W][C] down to [N][N][C]
//   mean | std    the mean or the standard deviation of all values (one value)
//   center        subtracts the mean of all values
//   l2norm        divides by the Euclidean norm (unit length)
//   dense B W..   one output: B + sum of W[i] * value[i] (as many weights as values)
//   sigmoid       1 / (1 + e^-x) of each value
// run(input, output) writes the resulting values into output[item] (float[batch][n]).
package org.tensorflow.lite;

import interpreter.InterpreterOptions;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Interpreter implements AutoCloseable {
    private final List<String[]> operations = new ArrayList<>();
    private boolean closed;

    public Interpreter(ByteBuffer model, InterpreterOptions options) {
        ByteBuffer bytes = model.duplicate();
        bytes.clear();
        byte[] text = new byte[bytes.remaining()];
        bytes.get(text);
        boolean header = false;
        for (String line : new String(text, StandardCharsets.UTF_8).split("\n")) {
            int comment = line.indexOf('#');
            String[] words = (comment >= 0 ? line.substring(0, comment) : line).trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            if (!header) {
                if (!(words.length == 2 && words[0].equals("standin-tflite") && words[1].equals("1"))) {
                    throw new IllegalArgumentException("The model is not a valid stand-in TensorFlow Lite model");
                }
                header = true;
            } else {
                operations.add(words);
            }
        }
        if (!header) {
            throw new IllegalArgumentException("The model is not a valid stand-in TensorFlow Lite model");
        }
    }

    /**
     * Input must be a Java array, and output must be float[batch][n]. The real Interpreter also
     * accepts ByteBuffer inputs and outputs; here a ByteBuffer fails in Array.getLength, in
     * Array.get or in the float[] cast.
     */
    public void run(Object input, Object output) {
        if (closed) {
            throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
        }
        int batch = Array.getLength(input);
        for (int item = 0; item < batch; item++) {
            List<Integer> shape = new ArrayList<>();
            for (Object o = Array.get(input, item); o != null && o.getClass().isArray(); o = Array.getLength(o) > 0 ? Array.get(o, 0) : null) {
                shape.add(Array.getLength(o));
            }
            List<Float> flat = new ArrayList<>();
            flatten(Array.get(input, item), flat);
            float[] values = new float[flat.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = flat.get(i);
            }
            int[] dims = shape.stream().mapToInt(Integer::intValue).toArray();
            for (String[] operation : operations) {
                Object[] result = apply(operation, values, dims);
                values = (float[]) result[0];
                dims = (int[]) result[1];
            }
            float[] row = (float[]) Array.get(output, item);
            if (row.length != values.length) {
                throw new IllegalArgumentException("Cannot copy " + values.length + " values to an output of " + row.length);
            }
            System.arraycopy(values, 0, row, 0, values.length);
        }
    }

    @Override
    public void close() {
        closed = true;
    }

    private static void flatten(Object value, List<Float> into) {
        if (value instanceof float[]) {
            for (float f : (float[]) value) {
                into.add(f);
            }
        } else {
            for (int i = 0; i < Array.getLength(value); i++) {
                flatten(Array.get(value, i), into);
            }
        }
    }

    private static Object[] apply(String[] operation, float[] v, int[] dims) {
        switch (operation[0]) {
            case "grey": {
                int channels = dims[dims.length - 1];
                float[] out = new float[v.length / channels];
                for (int i = 0; i < out.length; i++) {
                    for (int c = 0; c < channels; c++) {
                        out[i] += v[i * channels + c] / channels;
                    }
                }
                int[] shape = dims.clone();
                shape[shape.length - 1] = 1;
                return new Object[]{out, shape};
            }
            case "pool": {
                int n = Integer.parseInt(operation[1]), h = dims[0], w = dims[1], channels = dims.length > 2 ? dims[2] : 1;
                float[] out = new float[n * n * channels];
                for (int py = 0; py < n; py++) {
                    for (int px = 0; px < n; px++) {
                        int y0 = py * h / n, y1 = Math.max(y0 + 1, (py + 1) * h / n), x0 = px * w / n, x1 = Math.max(x0 + 1, (px + 1) * w / n);
                        for (int c = 0; c < channels; c++) {
                            float sum = 0;
                            for (int y = y0; y < y1; y++) {
                                for (int x = x0; x < x1; x++) {
                                    sum += v[(y * w + x) * channels + c];
                                }
                            }
                            out[(py * n + px) * channels + c] = sum / ((y1 - y0) * (x1 - x0));
                        }
                    }
                }
                return new Object[]{out, new int[]{n, n, channels}};
            }
            case "mean":
                return new Object[]{new float[]{mean(v)}, new int[]{1}};
            case "std": {
                float mean = mean(v), sum = 0;
                for (float f : v) {
                    sum += (f - mean) * (f - mean);
                }
                return new Object[]{new float[]{(float) Math.sqrt(sum / v.length)}, new int[]{1}};
            }
            case "center": {
                float mean = mean(v);
                float[] out = v.clone();
                for (int i = 0; i < out.length; i++) {
                    out[i] -= mean;
                }
                return new Object[]{out, dims};
            }
            case "l2norm": {
                double sum = 0;
                for (float f : v) {
                    sum += f * f;
                }
                float norm = (float) Math.sqrt(sum);
                float[] out = v.clone();
                for (int i = 0; i < out.length && norm > 0; i++) {
                    out[i] /= norm;
                }
                return new Object[]{out, dims};
            }
            case "dense": {
                if (operation.length - 2 != v.length) {
                    throw new IllegalArgumentException("dense has " + (operation.length - 2) + " weights for " + v.length + " values");
                }
                float out = Float.parseFloat(operation[1]);
                for (int i = 0; i < v.length; i++) {
                    out += Float.parseFloat(operation[i + 2]) * v[i];
                }
                return new Object[]{new float[]{out}, new int[]{1}};
            }
            case "sigmoid": {
                float[] out = new float[v.length];
                for (int i = 0; i < out.length; i++) {
                    out[i] = (float) (1 / (1 + Math.exp(-v[i])));
                }
                return new Object[]{out, dims};
            }
            default:
                throw new IllegalArgumentException("Unknown operation " + Arrays.toString(operation));
        }
    }

    private static float mean(float[] v) {
        double sum = 0;
        for (float f : v) {
            sum += f;
        }
        return (float) (sum / v.length);
    }
}

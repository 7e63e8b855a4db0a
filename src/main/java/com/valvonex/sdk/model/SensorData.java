package com.valvonex.sdk.model;

/**
 * Class to convey data for a particular sensor.
 */
public class SensorData {

    private SensorType sensorType;

    private Object[] values;

    /**
     * Constructs a SensorData instance of Float object array.
     *
     * @param sensorType The type of sensor the data is for.
     * @param values The values array contained in SensorEvent.values.
     */
    public SensorData(SensorType sensorType, float... values) {
        this.sensorType = sensorType;
        // The primitives are boxed into a Float[] so getFloatValues() can test the runtime array
        // type. Later writes to the caller's array do not reach this instance.
        this.values = new Float[values.length];
        for(int i = 0; i < this.values.length; ++i) {
            this.values[i] = values[i];
        }
    }

    /**
     * Constructs a SensorData instance with a Double value.
     *
     * @param sensorType The type of sensor the data is for.
     * @param value The Double value.
     */
    public SensorData(SensorType sensorType, double value) {
        this.sensorType = sensorType;
        // A single double is stored as a one-element Double[], so getValues() always yields an
        // array.
        this.values = new Double[] { value };
    }

    /**
     * Constructs a SensorData instance with a String array value.
     *
     * @param sensorType The type of sensor the data is for.
     * @param values The String values.
     */
    public SensorData(SensorType sensorType, String... values) {
        this.sensorType = sensorType;
        this.values = new String[values.length];
        // Copied element by element, so later writes to the caller's array do not show here.
        for(int i = 0; i < this.values.length; ++i) {
            this.values[i] = values[i];
        }
    }

    public SensorType getSensorType() {
        return sensorType;
    }

    /**
     * Returns the internal array itself; a caller writing to it changes this instance.
     */
    public Object[] getValues() {
        return values;
    }

    /**
     * Converts an array of Float objects into an array of primitive floats.
     *
     * @return An array of primitive floats.
     *
     * @throws Exception if the data is not an array of floats.
     */
    public float[] getFloatValues() throws Exception {
        if (!(values instanceof Float[])) {
            throw new Exception("Incorrect data values type");
        }
        float[] primitiveFloatValues = new float[values.length];
        for(int i = 0; i < primitiveFloatValues.length; ++i) {
            primitiveFloatValues[i] = (Float) values[i];
        }
        return primitiveFloatValues;
    }
}

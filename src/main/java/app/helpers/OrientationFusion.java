package app.helpers;

/**
 * Device orientation from the accelerometer, magnetometer and gyroscope readings that the capture
 * screen copies in. The gyroscope matrix is seeded once from the accelerometer and magnetometer
 * orientation and then integrated; its orientation is the fused orientation the screen reads.
 */
public class OrientationFusion {
    public float[] accelerometer = new float[3];
    public float[] magnetometer = new float[3];
    public float[] gyroscope = new float[3];
    public float[] rotationMatrix = new float[9];
    public float[] accMagOrientation = null;
    public float[] gyroMatrix = {1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    public float[] gyroOrientation = new float[3];
    /**
     * Azimuth, pitch and roll in radians. The same array as gyroOrientation, so it follows every
     * gyroscope step.
     */
    public float[] fusedOrientation = gyroOrientation;
    public boolean initPending = true;
    public long lastTimestamp;

    public OrientationFusion() {
        accMagOrientation = new float[3];
    }

    /**
     * Rotation matrix (row-major 3x3) for azimuth, pitch and roll in radians.
     */
    public final float[] orientationToMatrix(float[] orientation) {
        float sinX = (float) Math.sin(orientation[1]);
        float cosX = (float) Math.cos(orientation[1]);
        float sinY = (float) Math.sin(orientation[2]);
        float cosY = (float) Math.cos(orientation[2]);
        float sinZ = (float) Math.sin(orientation[0]);
        float cosZ = (float) Math.cos(orientation[0]);
        float[] xM = {1.0f, 0.0f, 0.0f, 0.0f, cosX, sinX, 0.0f, -sinX, cosX};
        float[] yM = {cosY, 0.0f, sinY, 0.0f, 1.0f, 0.0f, -sinY, 0.0f, cosY};
        float[] zM = {cosZ, sinZ, 0.0f, -sinZ, cosZ, 0.0f, 0.0f, 0.0f, 1.0f};
        // Rotation order y, x, z.
        return multiply(zM, multiply(xM, yM));
    }

    /**
     * Product of two row-major 3x3 matrices.
     */
    public final float[] multiply(float[] a, float[] b) {
        float[] result = new float[9];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                result[row * 3 + col] = a[row * 3] * b[col] + a[row * 3 + 1] * b[3 + col] + a[row * 3 + 2] * b[6 + col];
            }
        }
        return result;
    }
}

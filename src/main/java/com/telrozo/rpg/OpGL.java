package com.telrozo.rpg;

/**
 * 4x4 matrices of 16 floats, row-major with the translation in 12..14 (points are rows: p*M).
 */
class OpGL {
	static void LoadIdentity(float[] m) {
		for (int i = 0; i < 16; i++) m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
	}

	// out = a x b; out may be a or b
	static void MultMatrix(float[] out, float[] a, float[] b) {
		float[] r = new float[16];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				float s = 0;
				for (int k = 0; k < 4; k++) s += a[i * 4 + k] * b[k * 4 + j];
				r[i * 4 + j] = s;
			}
		}
		System.arraycopy(r, 0, out, 0, 16);
	}

	// Gauss-Jordan elimination with partial pivoting
	static void InverseMatrix(float[] out, float[] m) {
		double[][] a = new double[4][8];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) a[i][j] = m[i * 4 + j];
			a[i][4 + i] = 1;
		}
		for (int c = 0; c < 4; c++) {
			int p = c;
			for (int r = c + 1; r < 4; r++) if (Math.abs(a[r][c]) > Math.abs(a[p][c])) p = r;
			double[] t = a[c]; a[c] = a[p]; a[p] = t;
			double d = a[c][c];
			for (int j = 0; j < 8; j++) a[c][j] /= d;
			for (int r = 0; r < 4; r++) {
				if (r == c) continue;
				double f = a[r][c];
				for (int j = 0; j < 8; j++) a[r][j] -= f * a[c][j];
			}
		}
		for (int i = 0; i < 4; i++) for (int j = 0; j < 4; j++) out[i * 4 + j] = (float) a[i][4 + j];
	}
}

/*
 * Pixel-level filters for turning a photo into a paper-cut look. Each one reads the bitmap into an
 * ARGB int array, rewrites it and builds a new ARGB_8888 bitmap, leaving the input untouched. The
 * Gaussian blur depends on the static kernel that IniGauss_2 builds, so IniGauss_2 must run before
 * toGauss, and its radius applies to every later blur. Colour dodge reads two bitmaps pixel by
 * pixel at the same index. A single 3x3 rank filter serves dilation, erosion and median alike by
 * picking a different sorted index.
 */
package com.ralraren.jzds.world;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;

/**
 * @ClassName: ProcessFactory
 * @Description: 照片剪纸用到的图像处理, 每个方法返回一张新图
 */
public class ProcessFactory {

	// 剪纸红
	public static final int PAPER_RED = 0xFFC81E1E;
	// 剪纸阈值, 低于它的灰度算作线条
	private static final int LINE_LEVEL = 200;

	/**
	 * Normalized kernel shared by all blur calls; it is null until IniGauss_2 runs.
	 */
	private static double[] gauss;

	/**
	 * 生成半径为radius的一维高斯核, 供toGauss使用
	 */
	public static void IniGauss_2(int radius) {
		// Radius 2 gives sigma 1 and five raw weights e^-2, e^-0.5, 1, e^-0.5, e^-2. These are
		// then divided by their sum so they add to 1 and the blur keeps brightness.
		double sigma = radius / 2.0;
		double sum = 0;
		gauss = new double[radius * 2 + 1];
		for (int i = -radius; i <= radius; i++) {
			gauss[i + radius] = Math.exp(-(i * i) / (2 * sigma * sigma));
			sum += gauss[i + radius];
		}
		for (int i = 0; i < gauss.length; i++)
			gauss[i] /= sum;
	}

	private static int[] pixels(Bitmap bmp) {
		int[] p = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(p, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		return p;
	}

	private static Bitmap toBitmap(int[] p, int w, int h) {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.setPixels(p, 0, w, 0, 0, w, h);
		return bmp;
	}

	private static int luminance(int c) {
		// Integer luma with weights 299, 587 and 114 out of 1000: pure red at 255 gives 76.
		return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
	}

	// 灰度化
	public static Bitmap toGray2(Bitmap bmp) {
		int[] p = pixels(bmp);
		for (int i = 0; i < p.length; i++) {
			int g = luminance(p[i]);
			p[i] = Color.argb(Color.alpha(p[i]), g, g, g);
		}
		return toBitmap(p, bmp.getWidth(), bmp.getHeight());
	}

	// 取反
	public static Bitmap toInverse(Bitmap bmp) {
		int[] p = pixels(bmp);
		for (int i = 0; i < p.length; i++)
			p[i] = (p[i] & 0xFF000000) | (~p[i] & 0x00FFFFFF);
		return toBitmap(p, bmp.getWidth(), bmp.getHeight());
	}

	// 高斯模糊: 先横向后纵向
	public static Bitmap toGauss(Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] p = pixels(bmp);
		int[] q = new int[p.length];
		// A horizontal pass from p to q with step 1 and row stride w, then a vertical pass from q
		// back into p with step w and column stride 1.
		blur(p, q, w, h, 1, w);
		blur(q, p, w, h, w, 1);
		return toBitmap(p, w, h);
	}

	/**
	 * 沿一个方向卷积: step为相邻像素在数组里的间隔, line为行(列)的间隔
	 */
	private static void blur(int[] src, int[] dst, int w, int h, int step, int line) {
		int r = gauss.length / 2;
		int len = step == 1 ? w : h;
		int lines = step == 1 ? h : w;
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < len; i++) {
				double red = 0, green = 0, blue = 0;
				for (int k = -r; k <= r; k++) {
					// Neighbours past either end are clamped to the edge pixel.
					int j = Math.min(len - 1, Math.max(0, i + k));
					int c = src[l * line + j * step];
					red += Color.red(c) * gauss[k + r];
					green += Color.green(c) * gauss[k + r];
					blue += Color.blue(c) * gauss[k + r];
				}
				// Alpha comes from the centre pixel, unblurred.
				int a = Color.alpha(src[l * line + i * step]);
				dst[l * line + i * step] = Color.argb(a, (int) Math.round(red),
						(int) Math.round(green), (int) Math.round(blue));
			}
		}
	}

	// 颜色减淡: base * 255 / (255 - blend), 最大255
	public static Bitmap toColorDodge(Bitmap blend, Bitmap base) {
		int[] a = pixels(blend);
		int[] b = pixels(base);
		// The loop runs over the base's length, so the blend bitmap must have at least as many
		// pixels as base.
		for (int i = 0; i < b.length; i++) {
			b[i] = Color.argb(Color.alpha(b[i]), dodge(Color.red(a[i]), Color.red(b[i])),
					dodge(Color.green(a[i]), Color.green(b[i])),
					dodge(Color.blue(a[i]), Color.blue(b[i])));
		}
		return toBitmap(b, base.getWidth(), base.getHeight());
	}

	private static int dodge(int blend, int base) {
		// Returning 255 here avoids division by zero when blend is 255. For example, base 100 and
		// blend 128 give 25500/127 = 200.
		if (blend == 255)
			return 255;
		return Math.min(255, base * 255 / (255 - blend));
	}

	// 阳刻: 深色线条成红色, 其余为白纸
	public static Bitmap toPapercut(Bitmap bmp) {
		int[] p = pixels(bmp);
		for (int i = 0; i < p.length; i++)
			p[i] = luminance(p[i]) < LINE_LEVEL ? PAPER_RED : Color.WHITE;
		return toBitmap(p, bmp.getWidth(), bmp.getHeight());
	}

	// 阴刻: 红纸上剪去线条(白色)
	public static Bitmap toYinkePapercut(Bitmap bmp) {
		int[] p = pixels(bmp);
		for (int i = 0; i < p.length; i++)
			p[i] = luminance(p[i]) < LINE_LEVEL ? Color.WHITE : PAPER_RED;
		return toBitmap(p, bmp.getWidth(), bmp.getHeight());
	}

	// 膨胀: 3x3邻域每个通道取最小, 红色(深色)部分变大
	public static Bitmap toPengzhang(Bitmap bmp) {
		return filter3x3(bmp, 0);
	}

	// 腐蚀: 3x3邻域每个通道取最大, 红色(深色)部分变小
	public static Bitmap toFushi(Bitmap bmp) {
		return filter3x3(bmp, 8);
	}

	// 中值滤波: 3x3邻域每个通道取中值
	public static Bitmap toMiddleValueFilter(Bitmap bmp) {
		return filter3x3(bmp, 4);
	}

	/**
	 * 3x3邻域内每个通道排序后取第rank个(0最小, 4中值, 8最大), 边缘按最近像素补齐
	 */
	private static Bitmap filter3x3(Bitmap bmp, int rank) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] p = pixels(bmp);
		int[] q = new int[p.length];
		int[] r = new int[9], g = new int[9], b = new int[9];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int n = 0;
				for (int dy = -1; dy <= 1; dy++) {
					for (int dx = -1; dx <= 1; dx++) {
						// Coordinates are clamped, so at a corner the edge pixels repeat to fill
						// all nine samples.
						int c = p[Math.min(h - 1, Math.max(0, y + dy)) * w
								+ Math.min(w - 1, Math.max(0, x + dx))];
						r[n] = Color.red(c);
						g[n] = Color.green(c);
						b[n++] = Color.blue(c);
					}
				}
				// Each channel is sorted separately, so the result may combine values taken from
				// different neighbours.
				Arrays.sort(r);
				Arrays.sort(g);
				Arrays.sort(b);
				q[y * w + x] = Color.argb(Color.alpha(p[y * w + x]), r[rank], g[rank], b[rank]);
			}
		}
		return toBitmap(q, w, h);
	}

	// 加红色边框: 图放在红框里面
	public static Bitmap toFramed(Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		// The border is a twentieth of the shorter side, at least 4 px: a 200x100 image gives 5 px
		// and a 210x110 result.
		int border = Math.max(4, Math.min(w, h) / 20);
		int fw = w + border * 2, fh = h + border * 2;
		int[] p = new int[fw * fh];
		Arrays.fill(p, PAPER_RED);
		// The offset and stride fw copy the image into the interior, leaving the red border around
		// it.
		bmp.getPixels(p, border * fw + border, fw, 0, 0, w, h);
		return toBitmap(p, fw, fh);
	}
}

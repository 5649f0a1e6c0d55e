/*
 * hello-jni: the app's own native image library behind com.milelix.image.XXPImage, written from
 * its Java callers (XImage, ImgListItem, Util.imageToBase64, ImageClipPage, ImageFilterPage).
 * Pixels are Android ARGB ints (0xAARRGGBB), row-major, width * height of them.
 * JPEG goes through libjpeg(-turbo); XXP is a DjVu photo page (AT&TFORM, IW44 wavelets): DjVuLibre's
 * ddjvuapi decodes it and its c44 program encodes it. The filters are plain C.
 * Every error returns false/null to Java; nothing here throws or aborts.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>
#include <setjmp.h>
#include <spawn.h>
#include <unistd.h>
#include <errno.h>
#include <sys/wait.h>
#include <jpeglib.h>
#include <libdjvu/ddjvuapi.h>

extern char **environ;

#define CLAMP(v) ((v) < 0 ? 0 : (v) > 255 ? 255 : (v))
#define R(p) (((p) >> 16) & 0xFF)
#define G(p) (((p) >> 8) & 0xFF)
#define B(p) ((p) & 0xFF)
#define ARGB(a, r, g, b) ((jint)(((unsigned)(a) << 24) | ((r) << 16) | ((g) << 8) | (b)))

/* Copies a Java int[] of at least n ints into a new buffer; NULL if it is missing or too short. */
static jint *get_ints(JNIEnv *env, jintArray a, long n)
{
	jint *p;
	if (a == NULL || n <= 0 || (*env)->GetArrayLength(env, a) < n || (p = malloc(n * sizeof(jint))) == NULL)
		return NULL;
	(*env)->GetIntArrayRegion(env, a, 0, n, p);
	return p;
}

/* Hands a buffer of n pixels back as a Java int[] (into dst when it is big enough) and frees it. */
static jintArray put_ints(JNIEnv *env, jint *p, long n, jintArray dst)
{
	jintArray r = dst != NULL && (*env)->GetArrayLength(env, dst) >= n ? dst : (*env)->NewIntArray(env, n);
	if (r != NULL)
		(*env)->SetIntArrayRegion(env, r, 0, n, p);
	free(p);
	return r;
}

static long pixel_count(jint w, jint h)
{
	return w > 0 && h > 0 && (long)w * h <= 0x7FFFFFFF / 4 ? (long)w * h : 0;
}

/* ---- function102(path, argb, width, height, quality): writes the pixels as a JPEG file ---- */

struct jerr { struct jpeg_error_mgr mgr; jmp_buf jump; };

static void jerr_exit(j_common_ptr c)
{
	longjmp(((struct jerr *)c->err)->jump, 1);
}

JNIEXPORT jboolean JNICALL Java_com_milelix_image_XXPImage_function102(JNIEnv *env, jclass cls,
	jstring jpath, jintArray jpx, jint w, jint h, jint quality)
{
	long n = pixel_count(w, h);
	jint *px = get_ints(env, jpx, n);
	const char *path = jpath ? (*env)->GetStringUTFChars(env, jpath, NULL) : NULL;
	unsigned char *row = malloc((size_t)w * 3 + 1);
	struct jpeg_compress_struct c;
	struct jerr err;
	FILE *volatile f = NULL;
	jboolean ok = JNI_FALSE;

	if (px != NULL && path != NULL && row != NULL && (f = fopen(path, "wb")) != NULL) {
		c.err = jpeg_std_error(&err.mgr);
		err.mgr.error_exit = jerr_exit;
		if (setjmp(err.jump) == 0) {
			jpeg_create_compress(&c);
			jpeg_stdio_dest(&c, f);
			c.image_width = w;
			c.image_height = h;
			c.input_components = 3;
			c.in_color_space = JCS_RGB;
			jpeg_set_defaults(&c);
			jpeg_set_quality(&c, quality < 1 ? 1 : quality > 100 ? 100 : quality, TRUE);
			jpeg_start_compress(&c, TRUE);
			while (c.next_scanline < c.image_height) {
				jint *s = px + (long)c.next_scanline * w;
				for (int x = 0; x < w; x++) {
					row[x * 3] = R(s[x]);
					row[x * 3 + 1] = G(s[x]);
					row[x * 3 + 2] = B(s[x]);
				}
				JSAMPROW rp = row;
				jpeg_write_scanlines(&c, &rp, 1);
			}
			jpeg_finish_compress(&c);
			ok = JNI_TRUE;
		}
		jpeg_destroy_compress(&c);
		if (fclose(f) != 0)
			ok = JNI_FALSE;
		if (!ok)
			remove(path);
	}
	if (path != NULL)
		(*env)->ReleaseStringUTFChars(env, jpath, path);
	free(px);
	free(row);
	return ok;
}

/* ---- function098(jpg, xxp, slice): JPEG file -> XXP file by `c44 -slice N jpg xxp` ---- */

JNIEXPORT jboolean JNICALL Java_com_milelix_image_XXPImage_function098(JNIEnv *env, jclass cls,
	jstring jjpg, jstring jxxp, jint slice)
{
	const char *jpg, *xxp;
	char num[16];
	pid_t pid;
	int st = -1;

	if (jjpg == NULL || jxxp == NULL)
		return JNI_FALSE;
	jpg = (*env)->GetStringUTFChars(env, jjpg, NULL);
	xxp = (*env)->GetStringUTFChars(env, jxxp, NULL);
	if (jpg != NULL && xxp != NULL) {
		char *argv[] = { "c44", "-slice", num, (char *)jpg, (char *)xxp, NULL };
		snprintf(num, sizeof num, "%d", (int)slice);
		unlink(xxp); /* a failed run must not leave an older file that looks like the result */
		if (posix_spawnp(&pid, "c44", NULL, NULL, argv, environ) == 0)
			while (waitpid(pid, &st, 0) < 0 && errno == EINTR)
				;
	}
	if (jpg != NULL)
		(*env)->ReleaseStringUTFChars(env, jjpg, jpg);
	if (xxp != NULL)
		(*env)->ReleaseStringUTFChars(env, jxxp, xxp);
	return st != -1 && WIFEXITED(st) && WEXITSTATUS(st) == 0;
}

/* ---- function097(path, bitmapCount, skipHead): XXP file -> ARGB pixels ----
 * bitmapCount is the most pixels the caller takes (XXPImage passes 1024 * 1024): a bigger page is
 * rendered scaled down by the smallest whole factor that fits (0 or less: no limit).
 * skipHead false: the file must start with the XXP magic "AT&TFORM", else null.
 * skipHead true: a head before the magic is skipped (decoding starts at the first "AT&TFORM").
 * On success sets this.native_width / this.native_heigth to the returned size. */

static const char MAGIC[] = "AT&TFORM";

static void djvu_wait(ddjvu_context_t *ctx)
{
	ddjvu_message_wait(ctx);
	while (ddjvu_message_peek(ctx))
		ddjvu_message_pop(ctx);
}

static unsigned char *read_file(const char *path, long *len)
{
	FILE *f = fopen(path, "rb");
	unsigned char *d = NULL;
	if (f == NULL)
		return NULL;
	if (fseek(f, 0, SEEK_END) == 0 && (*len = ftell(f)) > 0 && fseek(f, 0, SEEK_SET) == 0
		&& (d = malloc(*len)) != NULL && fread(d, 1, *len, f) != (size_t)*len) {
		free(d);
		d = NULL;
	}
	fclose(f);
	return d;
}

JNIEXPORT jintArray JNICALL Java_com_milelix_image_XXPImage_function097(JNIEnv *env, jobject self,
	jstring jpath, jint bitmapCount, jboolean skipHead)
{
	const char *path = jpath ? (*env)->GetStringUTFChars(env, jpath, NULL) : NULL;
	long len = 0, off = 0;
	unsigned char *data = path ? read_file(path, &len) : NULL;
	ddjvu_context_t *ctx = NULL;
	ddjvu_document_t *doc = NULL;
	ddjvu_page_t *page = NULL;
	ddjvu_format_t *fmt = NULL;
	unsigned char *rgb = NULL;
	jint *px = NULL;
	jintArray res = NULL;

	if (path != NULL)
		(*env)->ReleaseStringUTFChars(env, jpath, path);
	if (data == NULL)
		return NULL;
	if (skipHead)
		while (off + 8 <= len && memcmp(data + off, MAGIC, 8) != 0)
			off++;
	if (off + 8 > len || memcmp(data + off, MAGIC, 8) != 0)
		goto done;
	if ((ctx = ddjvu_context_create("hello-jni")) == NULL || (doc = ddjvu_document_create(ctx, NULL, 0)) == NULL)
		goto done;
	ddjvu_stream_write(doc, 0, (const char *)data + off, len - off);
	ddjvu_stream_close(doc, 0, 0);
	while (!ddjvu_document_decoding_done(doc))
		djvu_wait(ctx);
	if (ddjvu_document_decoding_error(doc) || ddjvu_document_get_pagenum(doc) < 1
		|| (page = ddjvu_page_create_by_pageno(doc, 0)) == NULL)
		goto done;
	while (!ddjvu_page_decoding_done(page))
		djvu_wait(ctx);
	if (ddjvu_page_decoding_error(page))
		goto done;

	long pw = ddjvu_page_get_width(page), ph = ddjvu_page_get_height(page), w = pw, h = ph;
	for (int f = 2; bitmapCount > 0 && w * h > bitmapCount && w > 1 && h > 1; f++) {
		w = (pw + f - 1) / f;
		h = (ph + f - 1) / f;
	}
	if (w <= 0 || h <= 0 || (rgb = malloc(w * h * 3)) == NULL || (px = malloc(w * h * sizeof(jint))) == NULL)
		goto done;
	ddjvu_rect_t rect = { 0, 0, w, h };
	fmt = ddjvu_format_create(DDJVU_FORMAT_RGB24, 0, NULL);
	ddjvu_format_set_row_order(fmt, 1);
	ddjvu_format_set_y_direction(fmt, 1);
	if (!ddjvu_page_render(page, DDJVU_RENDER_COLOR, &rect, &rect, fmt, w * 3, (char *)rgb))
		goto done;
	for (long i = 0; i < w * h; i++)
		px[i] = ARGB(0xFF, rgb[i * 3], rgb[i * 3 + 1], rgb[i * 3 + 2]);
	jclass cls = (*env)->GetObjectClass(env, self);
	jfieldID fw = (*env)->GetFieldID(env, cls, "native_width", "I");
	jfieldID fh = fw ? (*env)->GetFieldID(env, cls, "native_heigth", "I") : NULL;
	if (fh == NULL)
		goto done; /* NoSuchFieldError pending */
	(*env)->SetIntField(env, self, fw, w);
	(*env)->SetIntField(env, self, fh, h);
	res = put_ints(env, px, w * h, NULL);
	px = NULL;
done:
	free(px);
	free(rgb);
	free(data);
	if (fmt)
		ddjvu_format_release(fmt);
	if (page)
		ddjvu_page_release(page);
	if (doc)
		ddjvu_document_release(doc);
	if (ctx)
		ddjvu_context_release(ctx);
	return res;
}

/* ---- function101(argb, width, height, amount): sharpen ----
 * 3x3 Laplacian sharpening: centre weight 1 + 8 * amount, each neighbour -amount (edges repeat).
 * ImageClipPage passes (1 - scale) * 0.2, so 0 < amount <= 0.2; alpha is kept. */

JNIEXPORT jintArray JNICALL Java_com_milelix_image_XXPImage_function101(JNIEnv *env, jclass cls,
	jintArray jsrc, jint w, jint h, jfloat amount)
{
	long n = pixel_count(w, h);
	jint *s = get_ints(env, jsrc, n), *d = s ? malloc(n * sizeof(jint)) : NULL;
	if (d == NULL) {
		free(s);
		return NULL;
	}
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			float sum[3] = { 0, 0, 0 };
			jint c = s[(long)y * w + x];
			for (int dy = -1; dy <= 1; dy++)
				for (int dx = -1; dx <= 1; dx++) {
					int xx = x + dx < 0 ? 0 : x + dx >= w ? w - 1 : x + dx;
					int yy = y + dy < 0 ? 0 : y + dy >= h ? h - 1 : y + dy;
					jint p = s[(long)yy * w + xx];
					sum[0] += R(p);
					sum[1] += G(p);
					sum[2] += B(p);
				}
			/* (1 + 8a) * c - a * (sum - c) = c + a * (9c - sum) */
			int r = (int)lrintf(R(c) + amount * (9 * R(c) - sum[0]));
			int g = (int)lrintf(G(c) + amount * (9 * G(c) - sum[1]));
			int b = (int)lrintf(B(c) + amount * (9 * B(c) - sum[2]));
			d[(long)y * w + x] = ARGB((unsigned)c >> 24, CLAMP(r), CLAMP(g), CLAMP(b));
		}
	free(s);
	return put_ints(env, d, n, NULL);
}

/* Darkening of a "circle" vignette at (x, y): 1 inside radius r around the centre, falling
 * smoothly to 1 - strength at the corners. */
static float vignette(int x, int y, int w, int h, float r, float strength)
{
	float dx = x - (w - 1) / 2.0f, dy = y - (h - 1) / 2.0f;
	float d = sqrtf(dx * dx + dy * dy), far = sqrtf((float)w * w + (float)h * h) / 2;
	if (d <= r || far <= r)
		return 1;
	float t = (d - r) / (far - r);
	return 1 - strength * (t > 1 ? 1 : t * t);
}

/* ---- function100(argb, width, height, rowBytes, lut, mask, circle, radiusAdd): colour-map filter ----
 * ImageFilterPage.AddFilter1 passes: rowBytes = the bitmap's getRowBytes() (width * 4; the pixels
 * come packed by getPixels, so it is not needed); lut = the pixels of the filter's asset (Amaro.png
 * ...), whose width is not passed. Reading: the LUT image is a per-channel curve map 256 pixels
 * wide; its first row is used: entry v gives the new red for red v (its R), the new green for green
 * v (its G), the new blue for blue v (its B). Further rows are ignored; a LUT of fewer than 256
 * pixels gives null. mask (optional, null for most filters) = an asset already stretched to
 * width x height: its colour is multiplied into the filtered pixel, weighted by its alpha (a
 * texture/edge burn; transparent or white leaves the pixel as is). circle = 1 adds a vignette:
 * full brightness within min(width, height) / 2 + radiusAdd of the centre, darkening by up to half
 * towards the corners (the page passes radiusAdd 100, or 0 for a stronger one). Alpha is kept. */

JNIEXPORT jintArray JNICALL Java_com_milelix_image_XXPImage_function100(JNIEnv *env, jclass cls,
	jintArray jsrc, jint w, jint h, jint rowBytes, jintArray jlut, jintArray jmask, jint circle, jint radiusAdd)
{
	long n = pixel_count(w, h);
	jint *s = get_ints(env, jsrc, n), *lut = get_ints(env, jlut, 256), *mask = NULL;
	jintArray res = NULL;
	if (s == NULL || lut == NULL || (jmask != NULL && (mask = get_ints(env, jmask, n)) == NULL))
		goto done;
	float radius = (w < h ? w : h) / 2.0f + radiusAdd;
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			long i = (long)y * w + x;
			jint c = s[i];
			float r = R(lut[R(c)]), g = G(lut[G(c)]), b = B(lut[B(c)]);
			if (mask != NULL) {
				jint m = mask[i];
				float a = ((unsigned)m >> 24) / 255.0f;
				r *= 1 - a + a * R(m) / 255.0f;
				g *= 1 - a + a * G(m) / 255.0f;
				b *= 1 - a + a * B(m) / 255.0f;
			}
			if (circle) {
				float v = vignette(x, y, w, h, radius, 0.5f);
				r *= v;
				g *= v;
				b *= v;
			}
			s[i] = ARGB((unsigned)c >> 24, CLAMP((int)lrintf(r)), CLAMP((int)lrintf(g)), CLAMP((int)lrintf(b)));
		}
	res = put_ints(env, s, n, NULL);
	s = NULL;
done:
	free(s);
	free(lut);
	free(mask);
	return res;
}

/* ---- function099: black-and-white filter ----
 * ImageFilterPage (filter 10, "黑白") calls it with
 *   (px, w, h, 1, 2, 0.5f, 0.72f, 0.5f, 103, 66, 73, 173, 199, 0.5f, 0.2f, null).
 * No caller documents the numbers; the page declares the effect bits XXTF_GRAY 1, XXTF_CONTRAST 2,
 * XXTF_NOISE 4, XXTF_COLOR 8, XXTF_SATURATION 16, which 199 (= 1|2|4|64|128) fits as flags:
 * grey, contrast and grain on, colour and saturation off (bits above 16 unused). Reading:
 *   flags & 1   grey: luminance 0.299 R + 0.587 G + 0.114 B into all three channels;
 *   flags & 2   contrast: v = 128 + (v - 128) * (1 + contrast), then gamma: 255 * (v / 255)^gamma;
 *   flags & 4   grain: +-grainAmp levels of fixed pseudo-random noise in cells of grainCell pixels;
 *   flags & 8   colour: a tint, channel = v * tint / 255 mixed in by mix;
 *   flags & 16  saturation: keep mix of the original colour against the grey;
 *   always      vignette: beyond vigRadius of the half-diagonal, darker by up to vigStrength.
 * grainCell 1, grainAmp 2, contrast 0.5, gamma 0.72, mix 0.5, tint (103, 66, 73), vigRadius 0.5,
 * vigStrength 0.2; the fourth int (173) has no role in this reading. The result goes into dst when
 * that is given and big enough, else into a new array; alpha is kept. */

JNIEXPORT jintArray JNICALL Java_com_milelix_image_XXPImage_function099(JNIEnv *env, jclass cls,
	jintArray jsrc, jint w, jint h, jint grainCell, jint grainAmp, jfloat contrast, jfloat gamma, jfloat mix,
	jint tintR, jint tintG, jint tintB, jint unused, jint flags, jfloat vigRadius, jfloat vigStrength, jintArray jdst)
{
	long n = pixel_count(w, h);
	jint *s = get_ints(env, jsrc, n);
	float radius = vigRadius * sqrtf((float)w * w + (float)h * h) / 2;
	if (s == NULL)
		return NULL;
	if (grainCell < 1)
		grainCell = 1;
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			long i = (long)y * w + x;
			jint c = s[i];
			float ch[3] = { R(c), G(c), B(c) }, grey = 0.299f * ch[0] + 0.587f * ch[1] + 0.114f * ch[2];
			float noise = 0, v = vignette(x, y, w, h, radius, vigStrength);
			if ((flags & 4) && grainAmp > 0) {
				unsigned k = (unsigned)(x / grainCell) * 73856093u ^ (unsigned)(y / grainCell) * 19349663u;
				k = (k ^ (k >> 13)) * 1274126177u;
				noise = (float)((k >> 8) % (2 * grainAmp + 1)) - grainAmp;
			}
			for (int k = 0; k < 3; k++) {
				float o = ch[k], t = k == 0 ? tintR : k == 1 ? tintG : tintB;
				if (flags & 1)
					ch[k] = grey;
				if (flags & 2) {
					ch[k] = 128 + (ch[k] - 128) * (1 + contrast);
					ch[k] = 255 * powf((ch[k] < 0 ? 0 : ch[k] > 255 ? 255 : ch[k]) / 255, gamma);
				}
				if (flags & 16)
					ch[k] += (o - ch[k]) * mix;
				if (flags & 8)
					ch[k] += (ch[k] * t / 255 - ch[k]) * mix;
				ch[k] = (ch[k] + noise) * v;
			}
			s[i] = ARGB((unsigned)c >> 24, CLAMP((int)lrintf(ch[0])), CLAMP((int)lrintf(ch[1])), CLAMP((int)lrintf(ch[2])));
		}
	return put_ints(env, s, n, jdst);
}

package com.example.baseprojct.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.example.baseprojct.model.ImageViewParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 工具类{@link UtilImage} 图片处理工具类
 * */
public class UtilImage {

	/**
	 * 本软件规则的图片压缩后的图片的相应大小
	 * */
	public static final float SIZE_MINE = 140;
	
	/**
	 * 压缩图片,传入一个uri 和一个 压缩后的大小，宽高等比压缩。
	 *
	 * @param uri
	 *            图片的位置
	 * @param mResolver
	 *            从activity 里面获取
	 * @param width
	 *            压缩后的宽
	 * @param height
	 *            压缩后的高
	 * @return 压缩后的图片 Bitmap 类型
	 */
	public static Bitmap CompressionImage(Uri uri, ContentResolver mResolver,
			int width, int height) throws Exception {
		// The uri is opened twice because reading the bounds consumes the first stream.
		int scale = compressScale(mResolver.openInputStream(uri), width, height);
		Bitmap bitmap = compressImg(mResolver.openInputStream(uri), scale);
		return createBitmap(bitmap, width, height);
	}
	
	
	/**
	 * 压缩图片,传入一个url 和一个 压缩后的大小，宽高等比压缩。
	 *
	 * @param uri
	 *            图片的位置
	 * @param width
	 *            压缩后的宽
	 * @param height
	 *            压缩后的高
	 * @return 压缩后的图片 Bitmap 类型
	 */
	public static Bitmap CompressionImage(URL uri, int width, int height)
			throws Exception {
		// A second stream is needed for the same reason: the first one was used up measuring the
		// bounds.
		int scale = compressScale(uri.openStream(), width, height);
		Bitmap bitmap = compressImg(uri.openStream(), scale);
		return createBitmap(bitmap, width, height);
	}

	/**
	 * 传入一个本地图片路径然后返回一个指定大小的位图,
	 *
	 * @param src
	 *            图片的位置
	 * @param width
	 *            压缩后的宽
	 * @param height
	 *            压缩后的高
	 * @return 压缩后的图片 Bitmap 类型
	 */
	public static Bitmap CompressionImage(String src, int width, int height)
	throws Exception {
		return CompressionImage(new File(src), width, height);
	}

	/**
	 * 传入一个本地图片路径然后返回一个指定大小的位图,
	 *
	 * @param file
	 *            图片的文件对象
	 * @param width
	 *            压缩后的宽
	 * @param height
	 *            压缩后的高
	 * @return 压缩后的图片 Bitmap 类型
	 */
	public static Bitmap CompressionImage(File file, int width, int height)
	throws Exception {

		// A missing file gives null rather than an exception.
		if (!file.exists()) {
			return null;
		}

		// 压缩图片,获取相应的比例
		int scale = compressScale(new FileInputStream(file), width, height);
		// 将压缩后的应为创建为相应的图片
		Bitmap bitmap = compressImg(new FileInputStream(file), scale);

		return createBitmap(bitmap, width, height);
	}
	
	
	/**
	 * 传入一个本地图片路径然后返回一个指定大小的位图,
	 *
	 * @param file
	 *            图片的文件对象
	 * @param width
	 *            压缩后的宽
	 * @param height
	 *            压缩后的高
	 * @return 压缩后的图片 Bitmap 类型
	 */
	public static Bitmap CompressionImageByParamater(File file, int width, int height,ImageViewParameter imageViewParamater)
	throws Exception {

		if (!file.exists()) {
			return null;
		}

		// 压缩图片,获取相应的比例
		int scale = compressScale(new FileInputStream(file), width, height);
		// 将压缩后的应为创建为相应的图片
		Bitmap bitmap = compressImg(new FileInputStream(file), scale);

		return createBitmap(bitmap, width, height,imageViewParamater);
	}

	/**
	 * 传入一个位图，然后转换为字节流
	 *
	 * @param bitmap
	 *            传入的位图
	 * @return 压缩后的字节直接可用
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		// 初始化一个流对象
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 把bitmap100%高质量压缩 到 output对象里
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// 转换为字节数组
		return baos.toByteArray();
	}

	/**
	 * 二进制数据(比如刚下载的图片数据)转换成bitmap
	 *
	 * @param byteArray
	 *            字节数组
	 * @return
	 */
	public static Bitmap createBitmap(byte[] byteArray) {
		// BitmapFactory returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
	}

	/**
	 * 测量一个未加入到视图系统的view
	 * @param child 测量的视图对象
	 * */
	public static void measureView2(View child) {
		// UNSPECIFIED with size 0 lets the view report its full preferred size and ignores its
		// layout params.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		child.measure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 测量一个未加入到视图系统的view
	 * @param child 测量的视图对象
	 * */
	public static void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// The parent spec is 0 (UNSPECIFIED), so a fixed p.width is used exactly, while
		// MATCH_PARENT or WRAP_CONTENT leave the width unbounded.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0,
				p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// Only a positive fixed height is enforced; MATCH_PARENT (-1) and WRAP_CONTENT (-2) fall
		// to UNSPECIFIED.
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	/**
	 * 根据传入的自定义图片读取参数生成一张适应的图片
	 * @param bitmap 需要规划的位图
	 * @param w 规划的图片的宽
	 * @param h 规划的图片的高
	 * @return
	 * */
	public static Bitmap createBitmap(Bitmap bitmap,int w,int h){
		int oldw = bitmap.getWidth();
		int oldh = bitmap.getHeight();
		
		//判断图片当前的大小和规划的大小是否一样 不一样就改变下 否者不改变
		if(oldw != w || oldh != h){
			//创建一张新的图片
			Bitmap newbitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			
			Matrix mMatrix = new Matrix();
			// This is a center crop. src is the largest centered area of the source with a w:h
			// ratio, and dst is the whole target. For example, 400x200 into 100x100 crops 200x200
			// at left 100 and scales it by 0.5.
			RectF src = UtilImage.getScale(oldw, oldh, w, h);
			RectF dst = new RectF(0f, 0f, w, h);
			//设置图片的大小
			mMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
			
			//创建一个画布
			Canvas canvas = new Canvas(newbitmap);
			canvas.drawBitmap(bitmap, mMatrix, null);
		
			//让画布保存并且重置
			canvas.save(Canvas.MATRIX_SAVE_FLAG
                    | Canvas.CLIP_SAVE_FLAG
                    | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                    | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			canvas.restore();
			// The input bitmap is returned as is when the size already matches, otherwise a new
			// one. The input is never recycled here.
			bitmap = newbitmap;
		}
		
		return bitmap;
	}
	
	/**
	 * 根据传入的自定义图片读取参数生成一张适应的图片
	 * @param bitmap 需要规划的位图
	 * @param w 规划的图片的宽
	 * @param h 规划的图片的高
	 * @return
	 * */
	public static Bitmap createBitmap(Bitmap bitmap,int w,int h,ImageViewParameter viewParamater){
		int oldw = bitmap.getWidth();
		int oldh = bitmap.getHeight();
		
		//判断图片当前的大小和规划的大小是否一样 不一样就改变下 否者不改变
		if(oldw != w || oldh != h || viewParamater.mBlnIsCicle || viewParamater.mIntRound != 0){
			//创建一张新的图片
			Bitmap newbitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			
			Matrix mMatrix = new Matrix();
			RectF src = UtilImage.getScale(oldw, oldh, w, h);
			RectF dst = new RectF(0f, 0f, w, h);
			//设置图片的大小
			mMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
			
			//创建画笔
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			int round = viewParamater.mIntRound;
			// mIntRound takes priority. A circle uses half the target width as the radius, so it
			// is round only when w equals h.
			if(round == 0 && viewParamater.mBlnIsCicle){
				round = w/2;
			}
			
			//创建一个画布
			Canvas canvas = new Canvas(newbitmap);
			canvas.drawARGB(0, 0, 0, 0);
			canvas.drawRoundRect(dst, round, round, paint);
			// The rounded rect is drawn first as a mask, and SRC_IN keeps image pixels only inside
			// it, so the corners stay transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, mMatrix, paint);
			
			//让画布保存并且重置
			canvas.save(Canvas.MATRIX_SAVE_FLAG
                    | Canvas.CLIP_SAVE_FLAG
                    | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                    | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			canvas.restore();
			bitmap = newbitmap;
		}
		
		return bitmap;
	}

	/**
	 * 按指定的采样倍率从输入流读取位图，读完后关闭输入流
	 * @param ins 位图的输入流
	 * @param scale 采样倍率
	 * @return 读取的位图
	 */
	public static Bitmap compressImg(InputStream ins, int scale) throws IOException {
		// 创建一个新的位图采样参数
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 这里设置为false 不仅压缩图片 而不散失其他参数
		options.inJustDecodeBounds = false;
		// 设置图片的压缩倍率
		options.inSampleSize = scale;
		// 压缩称成
		try {
			return BitmapFactory.decodeStream(ins, null, options);
		} finally {
			ins.close();
		}
	}

	/**
	 * 把这个位图转换成圆形的(以最短的边为计算基准),并且以一个bitmap返回
	 * 
	 * @param bitmap
	 *            源bitmap 需要处理的位图对象
	 * @return 返回处理好后的bitmap
	 * */
	public static Bitmap toCircleBitmap(Bitmap bitmap) {
		// 判断长宽 选择最短边的一半为半径
		int round = (bitmap.getHeight() > bitmap.getWidth() ? bitmap.getWidth() : bitmap
				.getHeight()) / 2;
		// The radius is half the shorter side, e.g. 300x200 gives 100. A non-square bitmap
		// therefore becomes a rounded rectangle.
		return toRoundBitmap(bitmap, round);
	}

	/**
	 * 把这个位图转换成圆角的,并且以一个bitmap返回
	 * 
	 * @param sourceBitmap
	 *            源bitmap 需要处理的位图对象
	 * @param rounds
	 *            弧度
	 * @return 返回处理好后的bitmap
	 * */
	public static Bitmap toRoundBitmap(Bitmap sourceBitmap, int rounds) { // 获取图片的长宽

		int width = sourceBitmap.getWidth();
		int height = sourceBitmap.getHeight();

		// 创建一个新的位图
		Bitmap targetBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		// 创建一个画布
		Canvas canvas = new Canvas(targetBitmap);
		// 创建一个画笔
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// 创建一个矩形
		Rect rect = new Rect(0, 0, width, height);
		RectF rectF = new RectF(rect);

		// 画布保存一个空白
		canvas.drawARGB(0, 0, 0, 0);
		// 画矩形
		canvas.drawRoundRect(rectF, rounds, rounds, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		// 画点图
		canvas.drawBitmap(sourceBitmap, 0, 0, paint);
		// The output keeps the source size, and the source is drawn unscaled at 0,0.
		return targetBitmap;
	}

	/**
	 * 将一个位图输入流和相应的规划大小生成一个压缩比
	 * 比如原图的宽、高分别是256，128
	 * 压缩成宽高是85，44的，那么压缩比是3
	 * @param ins 读取的位图，用完后关闭
	 * @param width 规划的 宽
	 * @param height 规划的 高
	 * @return 压缩比  返回计算后最接近的 的整数。宽高为0时返回1
	 * */
	private static int compressScale(InputStream ins, int width, int height) throws IOException {
		// 判断宽高是否为0
		if (height == 0 || width == 0) {
			// A target of 0 on either side means no sampling.
			ins.close();
			return 1;
		}

		// 判断宽高是否小于 设置的最小的值 是的话就等比处理
		if (width < SIZE_MINE && height < SIZE_MINE) {
			// Targets under SIZE_MINE on both sides are scaled up to width 140, keeping the ratio:
			// 70x35 becomes 140x70.
			float size = SIZE_MINE / width;
			width = (int) SIZE_MINE;
			height = (int) (height * size);
		}

		// 创建一个位图参数对象
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 表示设置一个输出图片大小为null
		options.inJustDecodeBounds = true;
		// 调用该方法就可以得到图片的原始数据.
		BitmapFactory.decodeStream(ins, null, options);
		ins.close();

		// 获取宽高的比率 去比较 最接近的整数
		float scaleWidth = (float) options.outWidth / width;
		float scaleHeight = (float) options.outHeight / height;
		// The smaller of the two ratios is used and then rounded to the nearest integer. For
		// example, 1000x600 into 200x200 gives 5 and 3, so 3.
		float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;

		// 将最接近的整数赋给 int
		int scales = (int) Math.rint(scale);
		// 如果int数字小于0 则赋1
		if (scales < 0) {
			// If the stream is not an image, outWidth and outHeight are -1 and the ratio is
			// negative, so this turns it into 1. A ratio under 0.5 rounds to 0, which
			// BitmapFactory treats as 1.
			scales = 1;
		}

		return scales;
	}
	
	/**
	 * Returns the largest rectangle with aspect w:h, centered inside oldw x oldh, in source
	 * pixels.
	 */
	private static RectF getScale(int oldw,int oldh,int w,int h){
		RectF scale = new RectF();
		//获取原图的宽高
		float scalex = (float)oldw/w;
		float scaley = (float)oldh/h;
		float s = scalex<scaley?scalex:scaley;
		
		float ws = s*w;
		float hs = s*h;
		
		
		//设置矩形的左
		scale.left = (oldw - ws)/2;
		scale.top = (oldh - hs)/2;
		scale.right = scale.left + ws;
		scale.bottom = scale.top + hs;
		
		return scale;
	
	}

	/**
	 * 调用第三方读图程序查看图片
	 * 
	 * @param imgPath
	 *            图片的路径
	 * @param context
	 *            需要调用的上下文
	 */
	public static void ImageDetail(String imgPath,Context context) {

		Intent mIntent = new Intent(Intent.ACTION_VIEW);

		File file = new File(imgPath);

		Uri mUri = Uri.fromFile(file);

		// 设置intent的data和Type属性。
		mIntent.setDataAndType(mUri, "image/*");
		// 跳转

		context.startActivity(mIntent);
	}
}

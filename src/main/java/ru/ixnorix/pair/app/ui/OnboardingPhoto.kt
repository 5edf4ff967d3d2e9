/*
 * Turns a picked or photographed image into a cropped square JPEG for the onboarding photo step.
 * PhotoScreen runs the flow: the gallery and camera launchers pass a URI to decodePhoto, and the
 * decoded bitmap goes into the cropping state. While that state is non-null, CropScreen replaces
 * the main body. CropScreen keeps its own scale and offset, maps them back to source pixels on
 * confirmation and reports the bytes through onDone, after which PhotoScreen forwards them to
 * onPhoto and clears cropping. The caller then feeds the result back as photo, which drives the
 * preview and whether PhotoStepBody shows its chosen or unchosen layout.
 */
package ru.ixnorix.pair.app.ui

import android.media.ExifInterface
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.ixnorix.pair.ui.theme.app.PairTokens

/**
 * Static composition local whose default factory builds a new PairPhotoBitmaps when no provider is
 * in scope; because it is static, replacing the provided value recomposes everything under the
 * provider, not only the places that read it.
 */
val LocalPairPhotos = androidx.compose.runtime.staticCompositionLocalOf { PairPhotoBitmaps() }
/** Декодирует фото по URI с уменьшением (пока меньшая сторона остаётся не ниже 1024 px) и поворачивает его по EXIF. */
fun decodePhoto(context: android.content.Context, uri: android.net.Uri): android.graphics.Bitmap? = runCatching {
    // The first pass reads only the dimensions; if the stream cannot be opened or decoded,
    // outWidth and outHeight stay at -1 and the loop below leaves sample at 1.
    val bounds = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
    context.contentResolver.openInputStream(uri)?.use { android.graphics.BitmapFactory.decodeStream(it, null, bounds) }
    var sample = 1
    // Doubles the sample while the next halving still keeps the shorter side at 1024 or more: for
    // 4000x3000, 3000/2 = 1500 passes so sample becomes 2, then 3000/4 = 750 fails, giving a
    // 2000x1500 bitmap.
    while (minOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 1024) sample *= 2
    // Each pass opens a fresh stream because the previous one has been consumed; a null stream or
    // failed decode returns null from the whole function, and any exception is turned into null by
    // runCatching as well.
    val bitmap = context.contentResolver.openInputStream(uri)?.use {
        android.graphics.BitmapFactory.decodeStream(it, null, android.graphics.BitmapFactory.Options().apply { inSampleSize = sample })
    } ?: return@runCatching null
    // Orientation is read from a third stream; a missing tag or a stream that cannot be opened
    // counts as normal orientation.
    val orientation = context.contentResolver.openInputStream(uri)?.use { stream ->
        ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    } ?: ExifInterface.ORIENTATION_NORMAL
    // Only pure rotations are handled; mirrored and transposed EXIF values fall to 0 and leave the
    // bitmap as decoded.
    val degrees = when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90f
        ExifInterface.ORIENTATION_ROTATE_180 -> 180f
        ExifInterface.ORIENTATION_ROTATE_270 -> 270f
        else -> 0f
    }
    // Rotation copies the bitmap through a Matrix with filtering on, so the 90 and 270 degree
    // cases swap width and height, e.g. 2000x1500 becomes 1500x2000.
    if (degrees == 0f) bitmap else android.graphics.Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, android.graphics.Matrix().apply { postRotate(degrees) }, true)
}.getOrNull()
/**
 * Экран кадрирования фото под круглое «окошко»: масштабирование щипком и перетаскивание.
 * Отдаёт вырезанный квадрат, сжатый в JPEG.
 */
@Composable
fun CropScreen(source: android.graphics.Bitmap, onDone: (ByteArray) -> Unit, onOther: () -> Unit, onClose: () -> Unit) {
    // The image conversion and the gesture state are keyed on source, so another photo resets the
    // zoom to 1 and the offset to the centre.
    val image = androidx.compose.runtime.remember(source) { source.asImageBitmap() }
    var scale by androidx.compose.runtime.remember(source) { androidx.compose.runtime.mutableStateOf(1f) }
    var offset by androidx.compose.runtime.remember(source) { androidx.compose.runtime.mutableStateOf(androidx.compose.ui.geometry.Offset.Zero) }
    val density = androidx.compose.ui.platform.LocalDensity.current
    // The crop circle has a fixed 150 dp radius, converted to pixels with the current density.
    val radiusPx = with(density) { 150.dp.toPx() }
    val diameter = radiusPx * 2
    // baseScale makes the shorter side exactly fill the circle at scale 1: with a 600 px diameter
    // and a 2000x1500 source, 600/2000 = 0.3 and 600/1500 = 0.4, so 0.4 is taken and the image is
    // drawn at 800x600.
    val baseScale = maxOf(diameter / source.width, diameter / source.height)
    // Не даёт сдвинуть фото так, чтобы в круге осталась пустота.
    fun clamp(value: androidx.compose.ui.geometry.Offset, zoomLevel: Float): androidx.compose.ui.geometry.Offset {
        // Each limit is half the drawn size minus the radius, floored at 0. Continuing the example
        // at scale 1, limitX = 400 - 300 = 100 and limitY = 300 - 300 = 0, so the photo can slide
        // 100 px sideways and not at all vertically.
        val limitX = (source.width * baseScale * zoomLevel / 2f - radiusPx).coerceAtLeast(0f)
        val limitY = (source.height * baseScale * zoomLevel / 2f - radiusPx).coerceAtLeast(0f)
        return androidx.compose.ui.geometry.Offset(value.x.coerceIn(-limitX, limitX), value.y.coerceIn(-limitY, limitY))
    }
    Column(modifier = Modifier.fillMaxSize().background(Color(0xFF0B0D1C))) {
        Row(
            modifier = Modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.statusBars).height(52.dp).padding(start = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier.size(48.dp).clip(CircleShape).clickable(onClick = onClose).semantics { contentDescription = "Закрыть" },
                contentAlignment = Alignment.Center,
            ) { Icon(PairIcon.CLOSE, Color.White, size = 22.dp) }
        }
        Text(
            "Подвиньте и приблизьте",
            color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(start = 20.dp, bottom = 12.dp),
        )
        Box(
            modifier = Modifier
                .weight(1f).fillMaxWidth().clipToBounds()
                .pointerInput(source) {
                    // Each gesture event multiplies scale by the pinch factor, kept between 1 and
                    // 6, and the ignored last argument means rotation has no effect. The offset is
                    // rescaled around the centroid by the ratio of the new scale to the old one,
                    // and then the pan is added. scale is assigned first and clamp receives the
                    // new value, so the limits always match the zoom just applied.
                    detectTransformGestures { centroid, pan, zoom, _ ->
                        val next = (scale * zoom).coerceIn(1f, 6f)
                        val ratio = next / scale
                        val focus = centroid - androidx.compose.ui.geometry.Offset(size.width / 2f, size.height / 2f)
                        val target = focus - (focus - offset) * ratio + pan
                        scale = next
                        offset = clamp(target, next)
                    }
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // The image is centred in the canvas and shifted by offset, so a zero offset puts the
            // photo's centre under the circle's centre.
            Canvas(modifier = Modifier.fillMaxSize()) {
                val factor = baseScale * scale
                val drawnWidth = source.width * factor
                val drawnHeight = source.height * factor
                val left = size.width / 2f - drawnWidth / 2f + offset.x
                val top = size.height / 2f - drawnHeight / 2f + offset.y
                drawImage(image, dstOffset = IntOffset(left.toInt(), top.toInt()), dstSize = IntSize(drawnWidth.toInt(), drawnHeight.toInt()))
                // Clipping with Difference dims only the area outside the circle, leaving the
                // circle at full brightness; the white ring is drawn last so it sits over both.
                val hole = androidx.compose.ui.graphics.Path().apply { addOval(androidx.compose.ui.geometry.Rect(center, radiusPx)) }
                withTransform({ clipPath(hole, androidx.compose.ui.graphics.ClipOp.Difference) }) {
                    drawRect(Color(0xAD0B0D1C))
                }
                drawCircle(color = Color.White.copy(alpha = 0.9f), radius = radiusPx, center = center, style = androidx.compose.ui.graphics.drawscope.Stroke(width = 2.dp.toPx()))
            }
        }
        Column(
            modifier = Modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.navigationBars).padding(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // On confirm, the screen-space circle is mapped back into source pixels by dividing by
            // factor. In the example at scale 1, factor 0.4 gives cropPx = 600/0.4 = 1500; with
            // offset.x = 100, cx = 1000 - 250 = 750, so the left edge is 0. The size is kept
            // between 1 and the shorter side, and the corner is coerced so the square never leaves
            // the bitmap.
            FilledButton(
                "Готово",
                onClick = {
                    val factor = baseScale * scale
                    val cropPx = (radiusPx * 2f / factor).toInt().coerceIn(1, minOf(source.width, source.height))
                    val cx = source.width / 2f - offset.x / factor
                    val cy = source.height / 2f - offset.y / factor
                    val half = cropPx / 2f
                    val cropped = android.graphics.Bitmap.createBitmap(source, (cx - half).toInt().coerceIn(0, source.width - cropPx), (cy - half).toInt().coerceIn(0, source.height - cropPx), cropPx, cropPx)
                    onDone(squareJpeg(cropped))
                },
                modifier = Modifier.fillMaxWidth(),
            )
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                Text("Другое фото", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.clip(RoundedCornerShape(24.dp)).clickable(onClick = onOther).padding(horizontal = 16.dp, vertical = 14.dp))
            }
        }
    }
}
/** Шаг онбординга «Добавьте фото»: выбор из галереи или камеры, обрезка круглым окошком, превью. */
@Composable
fun PhotoScreen(
    name: String,
    partnerLabel: String,
    photo: ByteArray?,
    progress: Float?,
    onBack: () -> Unit,
    onPhoto: (ByteArray) -> Unit,
    onNext: () -> Unit,
    onDelete: (() -> Unit)? = null,
) {
    val context = androidx.compose.ui.platform.LocalContext.current
    // Загруженное фото на время кадрирования; null - показываем основной экран.
    var cropping by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf<android.graphics.Bitmap?>(null) }
    // Set when the camera cannot be launched; it stays set until the user taps Settings, so the
    // banner below stays on screen.
    val cameraDenied = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
    // A null URI from a dismissed picker, or a failed decode, leaves cropping unchanged, and the
    // user simply stays on the main screen.
    val pickFromGallery = androidx.activity.compose.rememberLauncherForActivityResult(androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) decodePhoto(context, uri)?.let { cropping = it }
    }
    // Снимок с камеры пишется во временный файл в кэше; FileProvider даёт для него URI, который
    // получает камера, а после - декодируем фото по этому URI, передаём в кадрирование и удаляем файл.
    val cameraFile = androidx.compose.runtime.remember {
        // One fixed cache file is reused for every shot, so each capture overwrites the previous
        // one.
        val dir = java.io.File(context.cacheDir, "camera").apply { mkdirs() }
        java.io.File(dir, "profile.jpg")
    }
    val cameraUri = androidx.compose.runtime.remember {
        // If the FileProvider lookup throws, cameraUri is null, and openCamera shows the banner
        // instead of launching the camera.
        runCatching { androidx.core.content.FileProvider.getUriForFile(context, "${context.packageName}.photos", cameraFile) }.getOrNull()
    }
    val takePicture = androidx.activity.compose.rememberLauncherForActivityResult(androidx.activity.result.contract.ActivityResultContracts.TakePicture()) { saved ->
        if (saved && cameraUri != null) decodePhoto(context, cameraUri)?.let { cropping = it }
        // The file is deleted whether or not a photo was saved; decodePhoto has already loaded the
        // bitmap into memory, so deleting the file afterwards does not affect cropping.
        cameraFile.delete()
    }
    // Restricts the picker to images only.
    val openGallery = { pickFromGallery.launch(androidx.activity.result.PickVisualMediaRequest(androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly)) }
    val openCamera: () -> Unit = {
        try {
            // Launching with no camera app throws ActivityNotFoundException; that case and a
            // missing URI end in the same banner.
            if (cameraUri != null) takePicture.launch(cameraUri) else cameraDenied.value = true
        } catch (e: android.content.ActivityNotFoundException) { cameraDenied.value = true }
    }
    // The preview is decoded again only when a different photo array is passed; bytes that cannot
    // be decoded give null, and the avatar then falls back to the placeholder even though photo is
    // present.
    val preview = androidx.compose.runtime.remember(photo) { photo?.let { android.graphics.BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() } }
    // Copied into a local val so the smart cast to non-null holds for the call below.
    val current = cropping
    if (current != null) {
        // Перехватываем системный «назад» на время кадрирования: вместо прыжка сразу на прошлый
        // экран просто закрываем это кадрирование.
        androidx.activity.compose.BackHandler { cropping = null }
        // "Другое фото" closes the crop and always opens the gallery, even when the current
        // picture came from the camera.
        CropScreen(
            source = current,
            onDone = { jpeg -> onPhoto(jpeg); cropping = null },
            onOther = { cropping = null; openGallery() },
            onClose = { cropping = null },
        )
        // Returning here keeps the main body and the banner out of composition while cropping is
        // shown.
        return
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // chosen is passed as photo != null rather than preview != null, so it follows the
        // caller's state even when decoding the preview fails.
        PhotoStepBody(name, partnerLabel, preview, photo != null, progress, onBack, onNext, onDelete, openCamera, openGallery)
        if (cameraDenied.value) {
            // Камеру открыть не удалось: объясняем это и даём путь в системные настройки
            // (или к галерее).
            Row(
                modifier = Modifier.align(Alignment.BottomCenter).windowInsetsPadding(WindowInsets.navigationBars).padding(start = 12.dp, end = 12.dp, bottom = 140.dp)
                    .clip(RoundedCornerShape(12.dp)).background(navy).padding(14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Камера недоступна для «Пары». Включить можно в настройках телефона - или выберите фото из галереи.", color = Color.White, fontSize = 13.sp, lineHeight = 18.sp, modifier = Modifier.weight(1f))
                Text(
                    "Настройки", color = Color(0xFFFF8FBF), fontSize = 14.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.clickable {
                        cameraDenied.value = false
                        // Opens this app's system details page; a failure to start it is ignored,
                        // and the line before has already hidden the banner.
                        runCatching { context.startActivity(android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, android.net.Uri.parse("package:${context.packageName}"))) }
                    },
                )
            }
        }
    }
}
/**
 * Stateless body of the photo step: it draws the avatar and the actions from the values
 * PhotoScreen passes in and calls back for camera, gallery, next, back and delete.
 */
@Composable
private fun PhotoStepBody(
    name: String,
    partnerLabel: String,
    image: ImageBitmap?,
    chosen: Boolean,
    progress: Float?,
    onBack: () -> Unit,
    onNext: () -> Unit,
    onDelete: (() -> Unit)?,
    onCamera: () -> Unit,
    onGallery: () -> Unit,
) {
    // onNext reaches OnboardingQuestion only when no photo is chosen and there is no delete
    // handler; otherwise null is passed, and onNext is reached only through the Дальше button,
    // which appears only once a photo is chosen.
    OnboardingQuestion(
        onBack = onBack,
        progress = progress,
        onNext = if (!chosen && onDelete == null) onNext else null,
        actions = {
            if (!chosen) {
                FilledButton("Снять фото", onClick = onCamera, modifier = Modifier.fillMaxWidth())
                OutlineButton("Выбрать из галереи", onClick = onGallery, modifier = Modifier.fillMaxWidth())
            } else {
                FilledButton("Дальше", onClick = onNext, modifier = Modifier.fillMaxWidth())
            }
        },
    ) {
        Text("Добавьте фото, $name", color = PairTokens.colors.brandNavy, fontSize = 24.sp, fontWeight = FontWeight.Bold, lineHeight = 30.sp)
        Text("$partnerLabel увидит его в «Паре» рядом с вашими ответами.", color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 15.sp, lineHeight = 21.sp)
        Box(modifier = Modifier.fillMaxWidth().padding(top = 24.dp), contentAlignment = Alignment.Center) {
            Box(modifier = Modifier.size(168.dp), contentAlignment = Alignment.TopStart) {
                if (image != null) {
                    androidx.compose.foundation.Image(bitmap = image, contentDescription = null, modifier = Modifier.fillMaxSize().clip(CircleShape), contentScale = androidx.compose.ui.layout.ContentScale.Crop)
                } else {
                    Box(modifier = Modifier.fillMaxSize().clip(CircleShape).background(Brush.linearGradient(listOf(Color(0xFFFFD6E8), Color(0xFFD9CCFF)))), contentAlignment = Alignment.Center) {
                        // The placeholder shows the first character of name in upper case using
                        // the root locale; an empty name leaves it blank.
                        Text(name.take(1).uppercase(java.util.Locale.ROOT), color = navy, fontSize = 64.sp, fontWeight = FontWeight.Bold)
                    }
                }
                // The corner badge follows image, not chosen: it shows a check on a success colour
                // when a preview exists and a camera glyph otherwise.
                Box(
                    modifier = Modifier.align(Alignment.BottomEnd).padding(6.dp).size(44.dp).clip(CircleShape)
                        .background(if (image != null) PairTokens.colors.good else androidx.compose.material3.MaterialTheme.colorScheme.primaryContainer),
                    contentAlignment = Alignment.Center,
                ) {
                    if (image != null) Icon(PairIcon.CHECK, Color.White, size = 20.dp)
                    else GlyphIcon(Glyph.CAMERA, androidx.compose.material3.MaterialTheme.colorScheme.onPrimaryContainer, 20.dp)
                }
            }
        }
        if (chosen) Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
            // Replacing goes straight to the gallery; the camera is offered only while no photo is
            // chosen.
            LinkButton("Заменить", onClick = onGallery)
            // The delete link appears only when the caller supplies onDelete.
            if (onDelete != null) LinkButton("Удалить фото", onClick = onDelete)
        }
    }
}

# Writes the plain placeholder pictures of the replacement search servers' image set
# (stubs/images/*.png): one colour with a lighter diagonal band, at the sizes listed below.
# Run once with python3 from this folder; photos.tsv names which picture each photo uses.
import struct, zlib

PICTURES = {
    "a": (1024, 768, (230, 120, 40)),
    "b": (800, 600, (40, 110, 200)),
    "c": (1600, 1200, (70, 160, 60)),
    "d": (640, 480, (120, 120, 120)),
    "e": (768, 1024, (140, 70, 170)),
    "f": (1280, 720, (20, 30, 90)),
    "g": (1024, 768, (150, 100, 60)),
    "h": (800, 600, (225, 230, 240)),
}

def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

for name, (w, h, rgb) in PICTURES.items():
    light = bytes(min(255, c + 60) for c in rgb)
    dark = bytes(rgb)
    rows = bytearray()
    for y in range(h):
        rows.append(0)
        x0 = y * w // h
        for x in range(w):
            rows += light if 0 <= x - x0 < w // 8 else dark
    png = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
    png += chunk(b"IDAT", zlib.compress(bytes(rows), 9)) + chunk(b"IEND", b"")
    with open(name + ".png", "wb") as out:
        out.write(png)

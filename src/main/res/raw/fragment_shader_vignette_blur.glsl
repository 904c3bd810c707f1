precision mediump float;
varying highp vec2 textureCoordinate;
varying highp vec2 blurStep;
uniform sampler2D inputImageTexture;
uniform vec2 vignetteCenter;
uniform float vignetteStart;
uniform float vignetteEnd;
void main() {
    vec4 sharp = texture2D(inputImageTexture, textureCoordinate);
    vec4 blurred = sharp * 0.18;
    blurred += (texture2D(inputImageTexture, textureCoordinate + blurStep)
            + texture2D(inputImageTexture, textureCoordinate - blurStep)) * 0.15;
    blurred += (texture2D(inputImageTexture, textureCoordinate + blurStep * 2.0)
            + texture2D(inputImageTexture, textureCoordinate - blurStep * 2.0)) * 0.12;
    blurred += (texture2D(inputImageTexture, textureCoordinate + blurStep * 3.0)
            + texture2D(inputImageTexture, textureCoordinate - blurStep * 3.0)) * 0.09;
    blurred += (texture2D(inputImageTexture, textureCoordinate + blurStep * 4.0)
            + texture2D(inputImageTexture, textureCoordinate - blurStep * 4.0)) * 0.05;
    float d = distance(textureCoordinate, vignetteCenter);
    float percent = smoothstep(vignetteStart, max(vignetteEnd, vignetteStart + 0.001), d);
    gl_FragColor = mix(sharp, blurred, percent);
}

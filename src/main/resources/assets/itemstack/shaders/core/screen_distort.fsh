#version 150
uniform sampler2D ScreenSampler;
uniform vec2 u_center;
uniform float u_radius,u_strength,u_phase,u_aspect;
uniform int u_mode;
in vec2 texCoord0;
in vec4 vertexColor;
out vec4 fragColor;
void main(){
vec2 d=vec2(texCoord0.x,1.-texCoord0.y)-u_center;
d.x*=u_aspect;
float r=length(d);
float f=u_strength*max(0.,1.-r/max(u_radius,.001));
float a=u_phase*6.283+r*20.+float(u_mode);
vec2 o=vec2(cos(a),sin(a))*f*.03;
o.x/=u_aspect;
fragColor=vec4(texture(ScreenSampler,texCoord0+o).rgb,1.)*vertexColor;
}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas  implements Runnable {

    private Image bufferImage;
    private Image backgroundImage;
    public Image titleImage;
    public Image frameImage;
    public Image cursorImage;
    public Image arrowImage2;
    public byte screenMode;
    public byte subMode;
    public byte state;
    public static byte selectCounter;
    public byte[][] mapData;
    public Item[] items;
    public String[] menuTexts;
    public byte step;
    public static GameObject[] objects;
    public boolean paused;
    private String[] hintTexts;
    public static byte pageIndex;
    public String[] rcp;
    public static byte selectItem;
    public static byte count;
    public static byte equipOffset;
    public static byte materialOffset;
    public byte focusPanel;
    public static byte lastKey;
    public static byte in;
    public static byte selectItem_b;
    public static byte[] smeltMsgNum;
    public static Equipment currentEquip;
    public static short[] smeltResult;
    public static Equipment[] equs;
    public static boolean refresh;
    public short timer;
    public String[] descript2;
    public boolean Uattr;
    public static byte NORMSHOWRECIPE;
    public Image titleImg;
    public short xOffset;
    public short yOffset;
    public short x21Offset;
    public short y21Offset;
    public short x22Offset;
    public short y22Offset;
    public short space3;
    public short labelImgSize;
    public static String[] ctnt;

    private void drawRecipeList(Graphics g)
    {
        int ctntWidth        = Device.SCREEN_SIZE[0]-30;
        // Widths other than 128, 176 and 240 keep whatever NORMSHOWRECIPE already holds.
        switch(Device.SCREEN_SIZE[0]){
            case 128:NORMSHOWRECIPE=2;break;
            case 176:NORMSHOWRECIPE=3;break;
            case 240:NORMSHOWRECIPE=5;break;
            default:break;
        }
        if(selectCounter ==0)
        {
         for(int i=0;i<NORMSHOWRECIPE;i++)
         {
            // Rows sit 52 pixels apart from y=40, so row 2 starts at 144; each box is two text
            // lines plus 6 pixels tall.
            fillBox(g,15,40+i*52,ctntWidth,2*Utility.LINE_HEIGHT+6);
            if(rcp!=null&&count+i <rcp.length){
            
                ctnt=Utility.wrap(rcp[count+i],ctntWidth-2);
                if(count+i==selectItem)
                {
                    drawScrollText(g,ctnt,16,40+i*52+3,ctntWidth-2,30,2,0xffffff);
                }else{
                   // 静态文本
                      g.setColor(0x0fffff);
                     // Unselected rows show at most the first two wrapped lines; only the selected
                     // row scrolls.
                     for(int j=0;j<2;j++)
                     {                  
                            if(j <ctnt.length)
                            {
                                g.drawString(ctnt[j] ,16 ,40+i*52+3+j*Utility.LINE_HEIGHT,20);
                            }
                     }
                }
                // ctnt is a static shared buffer, dropped after each use so the wrapped lines are
                // not kept between frames.
                ctnt=null;
            }
            
         }
         if(rcp!=null){
                // 绘制选中区域框
                g.setColor(0xffff00);
                // The highlight row is the selection's position within the visible window,
                // selectItem minus count.
                g.drawRect(15,40+(byte)(selectItem-count )*52,ctntWidth,2*Utility.LINE_HEIGHT+6);
                return;
            }
        }
        else  if(selectCounter ==1)  // 再次确认
            {
                 // The confirm step shows the whole wrapped text of the selected recipe.
                 String[] lines=Utility.wrap(rcp[selectItem],ctntWidth);
                 g.setColor(0xffffff);
                 for(int i=0;i<lines.length;i++)
                 {
                     g.drawString(lines[i],16,40+i*Utility.LINE_HEIGHT,20);
                 }               
             }
    }
    //绘制可选的装备与材料
    private void drawSmeltPanel(Graphics g, int whichPanel)
    {
        //如果没有可镶嵌的装备，也没有可用来镶嵌的材料，只显示提示
        if ((equs==null)||(MaterialData.slotGroups[0] == null && MaterialData.slotGroups[1] == null && MaterialData.slotGroups[2] == null&&smeltMsgNum[0]==0) )
        {
            StringBuffer sb= new StringBuffer();

            if(equs==null)            //没有可用来镶嵌的装备
                sb.append("没有可镶嵌的装备");
            if (MaterialData.slotGroups[whichPanel] == null && MaterialData.slotGroups[1] == null && MaterialData.slotGroups[2] == null&&smeltMsgNum[0]==0)          //没有可用来镶嵌的材料
            {
                if (MaterialData.imageNames == null)                //未加载剩余材料名，并初始化
                {
                    MaterialData.loadNames();

                }
                short len;
                // The connector is added only when the equipment notice is already present, giving
                // one joined sentence when both are missing.
                if( (len = (short) sb.length()) > 0 )
                {
                    sb.append("，也");
                }
                sb.append("没有可用来镶嵌的材料");
            }
            sb.append("，不能进行镶嵌操作！");
            g.setColor(0xdb5318);
            String s[]=Utility.wrap(sb.toString(), Device.SCREEN_SIZE[0]-16);

            for(int i=0;i<s.length;i++){
                g.drawString(s[i] ,8,Device.SCREEN_SIZE[1]/4+i*Utility.LINE_HEIGHT,20);                
            }


           // These models put the back label on the left; all others put it on the right.
           if (Device.model.equals("L6")||Device.model.equals("L7")|| Device.model.equals("K1")|| Device.model.equals("E398")||Device.model.equals("V8")||Device.model.equals("E2"))
                g.drawString("返回",2,Device.SCREEN_SIZE[1],24|4);
            else
                g.drawString("返回",Device.SCREEN_SIZE[0]-2,Device.SCREEN_SIZE[1],24|8);

            return;
        }
        int space2=0;     //格子的横向起始位置
        int scrollMode=0; //描述文字的滚动方式

         // Screens narrower than 176 use scroll mode 1, shift columns 20 pixels left and draw
         // their own frame around the result row instead of the backdrop.
         if(Device.SCREEN_SIZE[0]<176)
         {
             scrollMode=1;
             space2=63;
             xOffset= -20;
             yOffset=0;
             x21Offset= -20;
             y21Offset=0;
             x22Offset= -20;
             y22Offset=0;
             space3=0;
             labelImgSize=-25;
             g.setColor(0x885810);
             g.drawRect(0, y22Offset+116+1, Device.SCREEN_SIZE[0]-1, 25);
         }
         else
         {         
            scrollMode=2;
            space2=68;
            drawBackdrop(g);
            if (Device.SCREEN_SIZE[0]==240)
            {
                xOffset = 32;
                yOffset = 30;
                x21Offset = 32;
                y21Offset = 50;
                x22Offset = 32;
                y22Offset = 70;
                space3 = 20;
                labelImgSize = 90;

                // The S1 model at width 240 uses a smaller description offset.
                if (Device.model.equals("S1"))
                {
                    labelImgSize = 60;
                }
            }
            else
            {
                xOffset = 0;
                yOffset = 0;
                x21Offset = 0;
                y21Offset = 0;
                x22Offset = 0;
                y22Offset = 0;
                space3 = 20;
                labelImgSize = 0;
            }
			
         }

        // reInit runs after the offsets are set, before any slot is drawn.
        reInit();

        // 待镶嵌装备栏
        yOffset=-10;
        Utility.drawIcon(g, arrowImage2, 25, 13, 0, xOffset+23, yOffset+35, 20,0);
        Utility.drawLabel(g, "<",  xOffset+53, yOffset+34,0xf7f6f3,0xb44823,16|1);
        Utility.drawLabel(g, ">",  space3+xOffset+140, yOffset+34,0xf7f6f3,0xb44823,16|1);
        for(int i=0;i<3;i++)
        {
            // Three 19-pixel squares 26 pixels apart; slot i starts at space2+26*i, so with
            // space2=68 they start at 68, 94 and 120.
            drawSquareBox(g,xOffset+space2+i*26,yOffset+31,19);
        }
        //绘制选中待镶嵌装备
        if(focusPanel==0)
        {
            g.setColor(0xff0000);
            switch(lastKey)
            {
                case 0:
                    g.drawRect(xOffset+space2+0,yOffset+31,19,19);break;
                case 1:
                    g.drawRect(xOffset+space2+26,yOffset+31,19,19);break;
                case 2:
                    g.drawRect(xOffset+space2+26*2,yOffset+31,19,19);break;
                case 3:
                    g.drawRect(xOffset+space2+26*3,yOffset+31,19,19);break;
                default:break;
            }
        }else
        {
            g.setColor(0xffff00);
            switch(lastKey)
            {
                case 0:
                    g.drawRect(xOffset+space2+0,yOffset+31,19,19);break;
                case 1:
                    g.drawRect(xOffset+space2+26,yOffset+31,19,19);break;
                case 2:
                    g.drawRect(xOffset+space2+26*2,yOffset+31,19,19);break;
                case 3:
                    g.drawRect(xOffset+space2+26*3,yOffset+31,19,19);break;
                default:break;
            }
        }
        for(int i=0;i<3;i++)
        {
            // Equipment ids are 1-based, so icon lookup uses equipId-1. A slot past the end of
            // equs, or with no icon, stays empty.
            if(equs!=null&&equipOffset+i<equs.length&& Equipment.icons[equs[equipOffset+i].equipId-1]!=null)
                g.drawImage(Equipment.icons[equs[equipOffset+i].equipId-1],xOffset+10+space2+26*i,yOffset+10+31,Graphics.HCENTER|Graphics.VCENTER);
        }

        // 镶嵌材料栏
        y21Offset=-10;
        Utility.drawIcon(g, arrowImage2, 25, 13, 2, x21Offset+23, y21Offset+65, 20,0);
        Utility.drawLabel(g, "<",  xOffset+53, y21Offset+64,0xf7f6f3,0xb44823,16|1);
        Utility.drawLabel(g, ">",  space3+x21Offset+140, y21Offset+64,0xf7f6f3,0xb44823,16|1);
        for(int i=0;i<3;i++)
        {
            drawSquareBox(g,x21Offset+space2+i*26,y21Offset+61,19);
        }

        //上方镶嵌材料数目
        short numRow=0;
        short tempNum1,tempNum2,tempNum3;
        tempNum1=(MaterialData.slotGroups[0]!=null?(short)MaterialData.slotGroups[0].length:0);
        tempNum2=(MaterialData.slotGroups[1]!=null?(short)MaterialData.slotGroups[1].length:0);
        tempNum3=(MaterialData.slotGroups[2]!=null?(short)MaterialData.slotGroups[2].length:0);

        if (MaterialData.slotGroups[0]!= null && MaterialData.slotGroups[1] == null&& MaterialData.slotGroups[2] == null)
        {
            numRow = (short) MaterialData.slotGroups[0].length;
        } else if (MaterialData.slotGroups[1] != null && MaterialData.slotGroups[0] == null&& MaterialData.slotGroups[2] == null)
        {
            numRow = (short) MaterialData.slotGroups[1].length;
        }  else if (MaterialData.slotGroups[2] != null && MaterialData.slotGroups[0] == null&& MaterialData.slotGroups[1] == null)
        {
            numRow = (short) MaterialData.slotGroups[2].length;
        }   else if (MaterialData.slotGroups[0] != null && MaterialData.slotGroups[1] != null && MaterialData.slotGroups[2] == null)
        {
            numRow = (short) (MaterialData.slotGroups[0].length + MaterialData.slotGroups[1].length);
        } else if (MaterialData.slotGroups[0] != null && MaterialData.slotGroups[2] != null && MaterialData.slotGroups[1] == null)
        {
            numRow = (short) (MaterialData.slotGroups[0].length + MaterialData.slotGroups[2].length);
        }  else if (MaterialData.slotGroups[1] != null && MaterialData.slotGroups[2] != null && MaterialData.slotGroups[0] == null)
        {
            numRow = (short) (MaterialData.slotGroups[1].length + MaterialData.slotGroups[2].length);
        }     else if (MaterialData.slotGroups[0] != null && MaterialData.slotGroups[1] != null && MaterialData.slotGroups[2] != null)
        {
            numRow = (short) (MaterialData.slotGroups[0].length + MaterialData.slotGroups[1].length + MaterialData.slotGroups[2].length);
        }


        // numRow is the summed length of the non-null slot groups, the same as
        // tempNum1+tempNum2+tempNum3. It is 0 when all three are null.
        byte[] tempLv=new byte[numRow];

         //绘制选中材料框
        if(focusPanel==1)
        {
            g.setColor(0xff0000);
            switch(in)
            {
                case 0:
                    g.drawRect(xOffset+space2, yOffset+61,19,19);break;
                case 1:
                    g.drawRect(xOffset+space2+26, yOffset+61,19,19);break;
                case 2:
                    g.drawRect(xOffset+space2+26*2, yOffset+61,19,19);break;
                case 3:
                    g.drawRect(xOffset+space2+26*3, yOffset+61,19,19);break;
                default:break;
            }
        }
        // Material names are loaded on first need, before imageNames is indexed below.
        if (  MaterialData.imageNames== null  )        //未加载剩余材料名，并初始化
        {
            MaterialData.loadNames();

        }
       //绘画可用来镶嵌的材料
        for(int i=0;i<3;i++)
        {
            if(materialOffset+i<tempLv.length )
            {

                // Flattens the three slot groups in order 0, 1, 2 into tempLv, keeping element [0]
                // of each entry, so materialOffset+i indexes across all groups as one list.
                for(int k=0;k<tempNum1;k++)
                    tempLv[k]=MaterialData.slotGroups[0][k][0];
                for(int k=0;k<tempNum2;k++)
                    tempLv[tempNum1+k]=MaterialData.slotGroups[1][k][0];
                for(int k=0;k<tempNum3;k++)
                    tempLv[tempNum1+tempNum2+k]=MaterialData.slotGroups[2][k][0];

                // Each tempLv value packs a material kind and level as kind*10+level, so 23 is
                // kind 2 at level 3; the tens digit picks the image name.
                titleImg=ImageLoader.load(MaterialData.imageNames[tempLv[materialOffset+i]/10]);

                g.drawImage(titleImg,x21Offset+10+space2+26*i,y21Offset+10+61,Graphics.HCENTER|Graphics.VCENTER);
            }
        }
        // 镶嵌结果栏
        y22Offset=-20;
        Utility.drawIcon(g, arrowImage2, 25, 13, 1, x22Offset+63, y22Offset+99, 20,0);
        Utility.drawIcon(g, arrowImage2, 25, 13, 2, x22Offset+63+25, y22Offset+99, 20,0);
        for(int i=0;i<1;i++)
        {
            // A single result slot centered on the screen, 19 pixels wide starting 10 pixels left
            // of center.
            drawSquareBox(g,Device.SCREEN_SIZE[0]/2-10,y22Offset+116,19);
        }
        if(focusPanel==2)
        {
            g.setColor(0xff0000);
            switch(selectItem_b)
            {
                case 0:
                    g.drawRect(Device.SCREEN_SIZE[0]/2-10,y22Offset+116,19,19);break;
                default:break;
            }
        }
        // The result image is drawn only when the first result entry is nonzero.
        titleImg=ImageLoader.load(MaterialData.imageNames[smeltMsgNum[selectItem_b]/10]);
         if(smeltMsgNum[0]!=0)
             g.drawImage(titleImg, Device.SCREEN_SIZE[0]/2,y22Offset+10+116,Graphics.HCENTER|Graphics.VCENTER);
         // Text width leaves a 13-pixel margin each side, so a 176 screen gives 150.
         short textWidth=(short)(Device.SCREEN_SIZE[0]-26);
         if(Device.SCREEN_SIZE[0]>=176 && Device.SCREEN_SIZE[0]<240)
         {
            // The bar frame runs from the description top down to 8 pixels plus the bar image
            // height above the bottom. On 176 wide it starts at y=141.
            drawBarFrame(g, 6, y22Offset+10+151, Device.SCREEN_SIZE[1]-(y22Offset+10+151)-8-Utility.barImage.getHeight());
         }
         if(Device.SCREEN_SIZE[0]==240)
         {
            drawBarFrame(g, 6, y22Offset+10+211, Device.SCREEN_SIZE[1]-(y22Offset+10+211)-8-Utility.barImage.getHeight());
         }
         
         int backgroundColor=0xffffff;
         g.setColor(backgroundColor);
         switch(state)
            {
                case 0:

                    switch(GameManager.MANAGER.scene.myRole.category)
                    {

                        case 0:
                        {
                            StringBuffer sb=new StringBuffer();

                             //显示装备属性
                           if(equs[equipOffset+lastKey]!=null&&equs[equipOffset+lastKey].socketCount>0)
                           {
                                // The equipment description is built once and cached in descript2
                                // until Uattr is cleared.
                                if(!Uattr)
                                {
                                    descript2 = Equipment.describeRoleEquip(equs[equipOffset+lastKey]);
                                    Uattr = true;
                                }
                                sb.append(descript2[0]);
                                sb.append(descript2[1]);
                                // The description is drawn in the equipment's color instead of
                                // white.
                                backgroundColor=equs[equipOffset+lastKey].color;

                           }
                            ctnt = Utility.wrap(sb.toString(), textWidth-2);
                            drawScrollText(g, ctnt,17, labelImgSize+145, textWidth-2, 20, scrollMode, backgroundColor);
                            ctnt=null;
                            break;
                        }
                        case 1:
                                      if(tempLv.length>0){
                                          StringBuffer sb1=new StringBuffer();
                                            int num=tempLv[materialOffset+in]/10;
                                            int numLv=tempLv[materialOffset+in]%10;
                                            int flag=0;
                                              // A level digit of 0 shows the bare name with no
                                              // level suffix.
                                              if(numLv>0)  sb1.append(MaterialData.levelNames[num]+numLv+"级");
                                              else  sb1.append(MaterialData.levelNames[num]);
                                            if(  tempLv[materialOffset+in] /10==0)
                                            {
                                              flag= 0;
                                            }   else if(  tempLv[materialOffset+in] /10==1)
                                            {
                                              flag=10;
                                            }   else if(  tempLv[materialOffset+in] /10==2)
                                            {
                                              flag=20;
                                            }   else if(  tempLv[materialOffset+in] /10==3)
                                            {
                                              flag=30;
                                            }
                                              // The unit name index is kind*10+level-1, so value
                                              // 23 reads unitNames[22]. Kinds above 3 leave flag
                                              // at 0.
                                              sb1.append(MaterialData.unitNames[flag+(tempLv[materialOffset+in] %10)-1]);
                                       int color = equs[equipOffset+lastKey].color;
                                       ctnt = Utility.wrap(sb1.toString(), textWidth-2);
                                       drawScrollText(g, ctnt, 17, labelImgSize+145, textWidth-2, 30, scrollMode, color);
                                       ctnt=null;
                                     }
                              break;
                        case 2:
                             if(smeltMsgNum[selectItem_b]!=0)
                             {
                                ctnt = Utility.wrap(MaterialData.levelNames[smeltMsgNum[selectItem_b]/10]+smeltMsgNum[selectItem_b]%10+"级", textWidth-2);
                                int color = equs[equipOffset+lastKey].color;
                                drawScrollText(g, ctnt, 17, labelImgSize+145, textWidth-2, 30, scrollMode, color);
                                ctnt=null;
                             }
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                {
                    StringBuffer sb=new StringBuffer();
                    // Result codes: -2 no sockets left, -1 missing materials or no equipment
                    // chosen, 0 failure, 1 success; any other value shows empty text.
                    switch(smeltResult[0])
                    {
                        case -2:
                            sb.append("镶嵌次数已满");
                            break;
                        case -1:
                            sb.append("材料不足或没选择镶嵌装备");
                            break;
                        case 0:
                            sb.append("镶嵌失败，继续努力!");
                            break;
                        case 1:
                            sb.append("恭喜，镶嵌成功！");
                            break;
                        default:
                            break;
                    }
                    ctnt =Utility.wrap(sb.toString(), textWidth-2);
                    drawScrollText(g, ctnt, 17, labelImgSize+145, textWidth-2,30,2,backgroundColor);
                    ctnt=null;
                    break;
                }
                default:
                    break;


             }

         g.setColor(0xffffff);
         // The confirm and back labels swap sides on the same model list as above; the result
         // state shows only back.
         switch(state)
         {
             case 0:
                 if (Device.model.equals("L6") || Device.model.equals("L7") || Device.model.equals("K1") ||Device.model.equals("E398")
                         ||Device.model.equals("V8")||Device.model.equals("E2"))
                 {
                     g.drawString("返回",7,Device.SCREEN_SIZE[1]-1,32|4);
                     g.drawString("镶嵌",Device.SCREEN_SIZE[0]-7,Device.SCREEN_SIZE[1]-1,32|8);
                 }
                 else
                 {
                     g.drawString("镶嵌",7,Device.SCREEN_SIZE[1]-1,32|4);
                     g.drawString("返回",Device.SCREEN_SIZE[0]-7,Device.SCREEN_SIZE[1]-1,32|8);
                 }
                 break;
             case 1:
                 if (Device.model.equals("L6") || Device.model.equals("L7") || Device.model.equals("K1") ||Device.model.equals("E398")
                         ||Device.model.equals("V8")||Device.model.equals("E2"))
                     g.drawString("返回",7,Device.SCREEN_SIZE[1]-1,32|4);
                 else
                     g.drawString("返回",Device.SCREEN_SIZE[0]-7,Device.SCREEN_SIZE[1]-1,32|8);
                 break;
             default:
                 break;
         }

        // The outer frame is drawn last so it overlays everything above.
        drawFrame2(g,0,Device.SCREEN_SIZE[1]);
       return;
    }
}
